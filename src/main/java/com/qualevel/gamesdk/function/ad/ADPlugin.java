/*
 * Builds the ad SDK configuration from SDK config values and forwards each Activity lifecycle
 * callback to the ADManager singleton. initAdSdk hands the assembled ADConfig to ADManager.init,
 * and the lifecycle methods then reach ADManager through getInstance. onCreate also starts the
 * install tracker. onResume and onPause activate and deactivate Facebook app event logging.
 */
package com.qualevel.gamesdk.function.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.facebook.appevents.AppEventsLogger;

public class ADPlugin {
	
	/**
	 * 初始化广告sdk的配置
	 */
	public static void initAdSdk() {
		ADConfig adConfig = new ADConfig();
		String adwordsAppId = AtlasGameSDK.reflectSDKConfigValue("ADWORDS_APP_ID");
		// Each network is switched on only when its ID key is non-empty, since TextUtils.isEmpty
		// treats both null and "" as empty. Secondary keys such as the install label or signature
		// are passed as they are, even if empty.
		if (!TextUtils.isEmpty(adwordsAppId)) {
			adConfig.setAdWords(true, adwordsAppId, AtlasGameSDK.reflectSDKConfigValue("ADWORDS_APP_INSTALL_LABEL"),
					AtlasGameSDK.reflectSDKConfigValue("ADWORDS_APP_INSTALL_VALUE"));
		}
		
		String appsFlyerKey = AtlasGameSDK.reflectSDKConfigValue("APPFLYER_KEY");
		if (!TextUtils.isEmpty(appsFlyerKey)) {
			adConfig.setAppsFlyer(true, appsFlyerKey);
		}
		
		String chartBoostAppId = AtlasGameSDK.reflectSDKConfigValue("CHARTBOOST_APP_ID");
		if (!TextUtils.isEmpty(chartBoostAppId)) {
			adConfig.setChartBoost(true, chartBoostAppId, AtlasGameSDK.reflectSDKConfigValue("CHARTBOOST_APP_SIGNATURE"));
		}
		
		String inmobiAppId = AtlasGameSDK.reflectSDKConfigValue("INMOBI_APP_ID");
		if (!TextUtils.isEmpty(inmobiAppId)) {
			adConfig.setInMobi(true, inmobiAppId);
		}
		
		ADManager.init(adConfig);
	}


	public static void onCreate(Activity context) {
		ADManager.getInstance().onCreate(context);
		
		// A new tracker is built on every onCreate call, so each created Activity sends its own
		// install report.
		SDKTrackerManager tracker = new SDKTrackerManager(context);
		tracker.onCreate();
	}


	public static void onStart(Activity context) {
		ADManager.getInstance().onStart(context);
	}


	/**
	 * The Facebook app ID is read from config on every resume and is not checked for emptiness
	 * here.
	 */
	public static void onResume(Activity context) {
		ADManager.getInstance().onResume(context);
		
		//facebook only
		AppEventsLogger.activateApp(context, AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID"));
	}


	public static void onPause(Activity context) 
	{
		ADManager.getInstance().onPause(context);
		//facebook only
		AppEventsLogger.deactivateApp(context);
	}


	public static void onStop(Activity context) 
	{
		ADManager.getInstance().onStop(context);
	}


	public static void onDestroy(Activity context) 
	{
		ADManager.getInstance().onDestroy(context);		
	}
}
