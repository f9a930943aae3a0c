package com.qualevel.gamesdk.crop.config;

/**
 * The game's settings for the platform SDK, read by name through
 * AtlasGameSDK.reflectSDKConfigValue (one field per key of Constant.SDKConfigKey).
 * The values are samples; a release build carries the ones the platform issues.
 */
public class SDKConfig {
	/**
	 * Must hold one of the Constant.SDKType values. "renlania" selects that branch of
	 * Constant.initBasicURL.
	 */
	public static String PTCODE = "renlania";
	public static String SECRETKEY = "sample-secret-key";
	public static String PASSPORTKEY = "sample-passport-key";
	public static String LOCATION = "TH";
	public static String GA_USER_ID = "UA-00000000-1";
	public static String GOOGLE_API_KEY = "sample-google-play-license-key";
	public static String PRODUCTID = "1001";
	public static String GAMECODE = "fox";
	public static String INMOBI_APP_ID = "sample-inmobi-app-id";
	public static String CHARTBOOST_APP_ID = "sample-chartboost-app-id";
	public static String CHARTBOOST_APP_SIGNATURE = "sample-chartboost-signature";
	public static String FACEBOOK_APP_ID = "100000000000001";
	public static String APPFLYER_KEY = "sample-appsflyer-key";
	public static String ADWORDS_APP_ID = "900000001";
	public static String ADWORDS_APP_INSTALL_LABEL = "sample-install-label";
	/**
	 * Kept as text like every field here, e.g. "0.00".
	 */
	public static String ADWORDS_APP_INSTALL_VALUE = "0.00";
	public static String ADWORDS_PURCHASE_LABEL = "sample-purchase-label";
}
