/*
 * Gathers the SDK's fixed keys, endpoint paths and storage paths, plus mutable static server URLs
 * that start empty or null. initBasicURL reads the PTCODE config value through
 * AtlasGameSDK.reflectSDKConfigValue and, depending on which SDKType it equals, fills in base
 * server URLs, the version-check URL, the settings file name and the social request URLs. Code
 * reading those mutable fields gets empty strings or null until initBasicURL has run with a
 * matching platform code.
 */
package com.qualevel.gamesdk.constant;

import android.app.Activity;
import android.os.Environment;

import com.qualevel.gamesdk.function.AtlasGameSDK;

/**
 * 定义了SDK使用到的常量
 */
public class Constant {

	/** 平台文件默认根目录 */
	static public final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Derived once at class load from external storage; with a storage root R, ROOT_PATH is
	 * R/Android/data/ujoy and USER_DATA_PATH is R/Android/data/ujoy/UserData.
	 */
	static public final String ROOT_PATH = SDCARD_PATH + "/Android/data/ujoy";
	static public final String USER_DATA_PATH = ROOT_PATH + "/UserData";
	
	/** 服务器时间戳 */
	public static String REQUEST_SERVER_TIMESTAMP_URL = "";
	/** 社交功能基础配置 */
	public static String REQUEST_SERVER_SOCIALINITIAL_URL = "";
	/** 获得相对应的分享参数 */
	public static String REQUEST_SERVER_SHARE_CONTENT_URL = "";
	/** 点赞回调 */
	public static String REQUEST_SERVER_LIKED_URL = "";
	/** 邀请回调 */
	public static String REQUEST_SERVER_INVITED_URL = "";
	/** 奖励列表 */
	public static String REQUEST_SERVER_AWARDLIST_URL = "";
	/** 点击领取奖励 */
	public static String REQUEST_SERVER_GET_GIFT_URL = "";
	/** 奖励记录 */
	public static String REQUEST_SERVER_GIFT_RECORD_URL = "";
	/** 分享回调 */
	public static String REQUEST_SERVER_SHARE_URL = "";
	/** 获得相对应的游戏内分享参数 */
	public static String REQUEST_INGAME_SHARE_CONTENT_URL = "";
	/** 游戏内分享回调 */
	public static String REQUEST_INGAME_SHARE_REWARD_URL = "";

	public static final String FRIEND_NAME_FILE = "friend_name.txt";
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Lowercase usertype, distinct from CallbackKey.USERTYPE (userType); keys must match exactly
	 * where they are read.
	 */
	public static final String USERTYPE      = "usertype";
	/** 帐号 */
	public static final String USERNAME      = "username";
	/** 密码 */
	public static final String PASSWORD      = "password";
	/** 是否首次安装 */
	public static final String IS_FIRSTINSTALL = "first_install";
	/** 是否是渠道原始首次安装 */
	public static final String ORIGIN_FIRSTINSTALL = "origin_first_install";
	/** 自动登录标记 */
	public static final String AUTOLOGINFLAG = "autologin";
	/** 是否记住账号 */
	public static final String REMEMBER_ACCOUNT = "remember_account";
	
	public static final String INTENT_TYPE     = "window_type";             // 视图标记
	public static final String WEB_TYPE        = "webview_type";            // webview标识类型
	
	/** 奖励等级 */
	public static final String AWARDLEVEL_ONE = "AwardlevelOne";
	public static final String AWARDLEVEL_TWO = "AwardlevelTwo";
	public static final String AWARDLEVEL_THREE = "AwardlevelThree";
	public static final String AWARDLEVEL_FOUR = "AwardlevelFour";
	public static final String AWARDLEVEL_FIVE = "AwardlevelFive";
	/** 时间间隔:30s */
	public static final long   DELAY_TIME  = 3000 * 10;
	
	/** SDK入口相关 */
	public static final String PHP_LOGIN = "login";
	/**
	 * Relative endpoint names; PHP_PRIVACY_HTML and PHP_TERMS_HTML carry a .html suffix while
	 * their _URL twins do not.
	 */
	public static final String PHP_REGISTER = "register";
	public static final String PHP_PRIVACY_HTML = "privacy.html";
	public static final String PHP_PRIVACY_URL = "privacy";
	public static final String PHP_TERMS_HTML = "terms.html";
	public static final String PHP_TERMS_URL = "terms";
	public static final String  PHP_DIRECTLOGIN   = "directLogin";
	
	/** 登录接口 */
	public static final String PHP_DIRLOGIN_URL = "login/dirLogin";
	/** 忘记密码接口 */
	public static final String PHP_FINDPWD_URL = "index/forgetPwd";
	/** 个人中心接口 */
	public static final String  PHP_ACCOUNT_URL = "index/account";
	/** 绑定接口 */
	public static final String  PHP_UPDATE_URL = "index/bind";
	
	/** Google Play相关 */
	public static final String PHP_CALLBACK = "google_play/callback";
	public static final String PHP_SUBMIT = "google_play/submit";
	
	/** 其他公共接口 */
	public static final String PHP_GAMESITE = "gameSite";
	/**
	 * Ends with gameID= so the game id must be appended directly to form the query.
	 */
	public static final String PHP_TIP_URL = "sdkApi/getGameNotice?gameID=";
	public static final String PHP_CHECK_BIND = "check_bind";
	public static final String PHP_BIND = "bind";
	public static final String PHP_FORGETPWD = "forgetPwd";
	public static final String PHP_MOBILE = "mobile";
	public static final String PHP_ADDSERVER = "addServer";
	public static final String PHP_ISMOBILEOPEN = "ismobileopen";
	public static final String PHP_INSTALLINFO = "installInfo";
	public static final String PHP_FACEBOOK = "facebook";
	
	/** sdk内部定义常量 */
	public static final class SDKConfigKey {
		/**
		 * Key names passed to AtlasGameSDK.reflectSDKConfigValue to look up configured values;
		 * initBasicURL uses PTCODE this way.
		 */
		public static final String PTCODE               = "PTCODE";
		public static final String SECRETKEY            = "SECRETKEY";
		public static final String PASSPORTKEY          = "PASSPORTKEY";
		public static final String LOCATION             = "LOCATION";
		public static final String GA_USER_ID             = "GA_USER_ID";
		public static final String GOOGLE_API_KEY		= "GOOGLE_API_KEY";
		public static final String PRODUCTID			= "PRODUCTID";
		public static final String GAMECODE			    = "GAMECODE";
		public static final String INMOBI_APP_ID		= "INMOBI_APP_ID";
		public static final String CHARTBOOST_APP_ID	= "CHARTBOOST_APP_ID";
		public static final String CHARTBOOST_APP_SIGNATURE	= "CHARTBOOST_APP_SIGNATURE";
		public static final String FACEBOOK_APP_ID		= "FACEBOOK_APP_ID";
		public static final String APPFLYER_KEY     		= "APPFLYER_KEY";
		public static final String ADWORDS_APP_ID		= "ADWORDS_APP_ID";
		public static final String ADWORDS_APP_INSTALL_LABEL		= "ADWORDS_APP_INSTALL_LABEL";
		public static final String ADWORDS_APP_INSTALL_VALUE		= "ADWORDS_APP_INSTALL_VALUE";
		public static final String ADWORDS_PURCHASE_LABEL			= "ADWORDS_PURCHASE_LABEL";
	}
	public static final class SDKType {
		/**
		 * Platform codes compared against the PTCODE value in initBasicURL; matching is exact and
		 * case-sensitive through String.equals.
		 */
		public static final String UJOY = "ujoy";
		public static final String RENLANIA = "renlania";
		public static final String GM99 = "gm99";
		public static final String SQGAMES = "37games";
	}

	/** 按平台初始化的服务器地址 */
	public static String SDK_PLATFORM = null;
	/**
	 * Null until initBasicURL assigns them; which ones get set depends on the platform branch
	 * taken.
	 */
	public static String PHP_SERVER_URL = null;
	public static String PHP_STORE_URL = null;
	public static String PHP_CS_URL = null;
	public static String PHP_PASSPORT_URL = null;
	public static String PHP_MOBILE_URL = null;
	public static String CHECK_VERSION = null;
	public static String SETTINGS_FILE = null;
	
	/**
	 * Must run before any code reads the platform-dependent fields. Calling it again with the same
	 * platform rewrites the same values, and fields a branch does not touch keep whatever an
	 * earlier call left.
	 */
	public static void initBasicURL(Activity activity) {
		// equals is called on this result next, so PTCODE must resolve to a non-null string or a
		// NullPointerException is thrown.
		SDK_PLATFORM = AtlasGameSDK.reflectSDKConfigValue(SDKConfigKey.PTCODE);
		// UJOY sets the five base URLs, CHECK_VERSION, SETTINGS_FILE and all eleven social request
		// URLs.
		if (SDK_PLATFORM.equals(Constant.SDKType.UJOY)) {
			PHP_SERVER_URL = "https://abpassportsdk.platform-one.example/";
			PHP_STORE_URL = "https://store.platform-one.example/";
			PHP_CS_URL = "https://support.platform-one.example/";
			PHP_PASSPORT_URL = "https://passport.platform-one.example/";
			PHP_MOBILE_URL = "https://mobile.platform-one.example/";
			// PHP_SERVER_URL ends in a slash, so appending check_version gives an endpoint
			// directly under the server root with no extra separator.
			CHECK_VERSION = PHP_SERVER_URL + "check_version";
			// The settings file name becomes ujoy_setting_file.
			SETTINGS_FILE = Constant.SDKType.UJOY + "_setting_file";
			
			// Nine social request URLs share one host; the two in-game share URLs use another
			// host, the same ones the GM99 branch sets.
			REQUEST_SERVER_TIMESTAMP_URL = "https://fbapps.platform-one.example/common/time";
			REQUEST_SERVER_SOCIALINITIAL_URL = "https://fbapps.platform-one.example/social/basic";
			REQUEST_SERVER_SHARE_CONTENT_URL = "https://fbapps.platform-one.example/social/share_content";
			REQUEST_SERVER_LIKED_URL = "https://fbapps.platform-one.example/social/like";
			REQUEST_SERVER_INVITED_URL = "https://fbapps.platform-one.example/social/invite";
			REQUEST_SERVER_AWARDLIST_URL = "https://fbapps.platform-one.example/social/reward_list";
			REQUEST_SERVER_GET_GIFT_URL = "https://fbapps.platform-one.example/social/reward";
			REQUEST_SERVER_GIFT_RECORD_URL = "https://fbapps.platform-one.example/social/reward_record";
			REQUEST_SERVER_SHARE_URL = "https://fbapps.platform-one.example/social/share";
			REQUEST_INGAME_SHARE_CONTENT_URL = "http://mfbapps.platform-three.example/ingame/get_share_content";
			REQUEST_INGAME_SHARE_REWARD_URL = "http://mfbapps.platform-three.example/ingame/get_share_reward";
																												
		} else if (SDK_PLATFORM.equals(Constant.SDKType.RENLANIA)) {
			PHP_SERVER_URL = "https://mabpassportsdk.platform-two.example/";
			PHP_STORE_URL = "https://mstore.platform-two.example/";
			PHP_CS_URL = "https://msupport.platform-two.example/";
			PHP_PASSPORT_URL = "https://mpassport.platform-two.example/";
			PHP_MOBILE_URL = "https://mobile.platform-two.example/";
			// Built from the UJOY prefix, so this platform also gets ujoy_setting_file as its
			// settings file name.
			SETTINGS_FILE = Constant.SDKType.UJOY + "_setting_file";
			// Empty rather than null, so code reading CHECK_VERSION sees an empty string on this
			// platform.
			CHECK_VERSION = "";
		} else if (SDK_PLATFORM.equals(Constant.SDKType.GM99)) {
			
			REQUEST_SERVER_TIMESTAMP_URL = "https://fbapps.platform-three.example/common/time";
			REQUEST_SERVER_SOCIALINITIAL_URL = "https://fbapps.platform-three.example/social/basic";
			REQUEST_SERVER_SHARE_CONTENT_URL = "https://fbapps.platform-three.example/social/share_content";
			REQUEST_SERVER_LIKED_URL = "https://fbapps.platform-three.example/social/like";
			REQUEST_SERVER_INVITED_URL = "https://fbapps.platform-three.example/social/invite";
			REQUEST_SERVER_AWARDLIST_URL = "https://fbapps.platform-three.example/social/reward_list";
			REQUEST_SERVER_GET_GIFT_URL = "https://fbapps.platform-three.example/social/reward";
			REQUEST_SERVER_GIFT_RECORD_URL = "https://fbapps.platform-three.example/social/reward_record";
			REQUEST_SERVER_SHARE_URL = "https://fbapps.platform-three.example/social/share";
			REQUEST_INGAME_SHARE_CONTENT_URL = "http://mfbapps.platform-three.example/ingame/get_share_content";
			REQUEST_INGAME_SHARE_REWARD_URL = "http://mfbapps.platform-three.example/ingame/get_share_reward";
		} else if (SDK_PLATFORM.equals(Constant.SDKType.SQGAMES)) {
			
		}
	}
}
