/*
 * Starts the SDK from an Activity and offers static helpers for the rest of the code.
 * initialSDKConfiguration caches the manifest meta-data in the shared static Bundle, picks the
 * debug flag and publish platform, and validates the SDKConfig fields unless debugging. It then
 * reports init values to the callback, asks the server whether a forced update is needed, and
 * finally sets the language. reflectSDKConfigValue reads SDKConfig constants by field name for
 * this class, UserInformation and BussinessCallsUtils. PACKAGENAME and PUBLISHPLATFORM are static
 * state that init sets.
 */
package com.qualevel.gamesdk.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.crop.config.SDKConfig;
import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.LogHelper;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.StringVerifyUtil;
import com.qualevel.gamesdk.util.WebViewUtil;
import com.qualevel.gamesdk.view.MaterialDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class  AtlasGameSDK {

	public static final String TAG = AtlasGameSDK.class.getSimpleName();
	/**
	 * Set on each initialSDKConfiguration call and null before the first one.
	 */
	public static String PACKAGENAME;
	/**
	 * Assigned only in configSDKValue, after the required-field check passes or is skipped.
	 */
	public static String PUBLISHPLATFORM;
	public static String DEBUGMODE;

	public static final String PID_LABEL = "Atlas.Pid";
	public static final String PUBLISHPLATFORM_LABEL = "Atlas.PublishPlatform";
	public static final String DEBUGMODE_LABEL = "Atlas.DebugMode";
	public static final String LOGINCOLSE = "Atlas.LoginClose";
	public static final String CLOSEBTN_STATUS_LABEL = "Atlas.LoginCloseStatus";
	/**
	 * Filled from the manifest meta-data; once it holds entries, later init calls reuse it.
	 */
	public static Bundle metaData = new Bundle();


	public static void initialSDKConfiguration(final Activity actContext, String publishPlatformName, SDKCallback callBack, boolean debugMode){
		PACKAGENAME = actContext.getPackageName();
		// Copies only while the bundle is empty. If the manifest has no meta-data, the bundle
		// stays empty and each init call tries again.
		if(metaData.isEmpty()){  
			try {
				ApplicationInfo appInfo = actContext.getPackageManager().getApplicationInfo(PACKAGENAME, PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null && !appInfo.metaData.isEmpty())
	                metaData.putAll(appInfo.metaData);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Debug is on if the caller asks for it or if the meta-data value's string form parses as
		// true, ignoring case. A missing key gives "null", which parses as false.
		boolean isDebugModel = debugMode || Boolean.parseBoolean(String.valueOf(metaData.get(DEBUGMODE_LABEL)));  //调试开关 true  false
		String publishPlatform = CommonUtils.getpublishPlatformFromAssets("atlas_config", actContext);  //根据atlas_config配置文件获取渠道号
		// The assets file wins; the manifest key is only the fallback when that file yields null
		// or an empty string.
		if(publishPlatform == null || publishPlatform.length() == 0){             //若文档中获取不到  渠道号  则从程序句柄中获取
			publishPlatform = Objects.toString(metaData.get(PUBLISHPLATFORM_LABEL), null);
		}
		// Saved even when still null, which replaces any platform stored earlier.
		ApplicationPrefUtils.setPublishPlatform(actContext, publishPlatform);
		String pidStr = Objects.toString(metaData.get(PID_LABEL), null);   //配置文件中获取 Pid

		// When debug is off and a required field is empty, this throws before the callback or the
		// network request run.
		configSDKValue(publishPlatform, isDebugModel);   //判断必须的配置参数文档中是否存在  

		if(callBack != null){
			Map<String, String> initData = new HashMap<String, String>();
			initData.put("bundle", PACKAGENAME);
			// Gives an empty string, not null, when SDKConfig has no such field.
			initData.put("gid", reflectSDKConfigValue("PRODUCTID"));
			initData.put("pid", pidStr);
			initData.put("ptCode", reflectSDKConfigValue("PTCODE"));    
			initData.put("device", "android");
			// Sent before the update check is made, so the callback fires whether or not an update
			// dialog follows.
			callBack.onResult(1, initData);
		}

		/**
		 * 判断当前版本是否需要强制更新
		 */
		BussinessCallsUtils.getGameVersionUpdateStatus(actContext, new NetUtil.DataCallback<JSONObject>() {
			
			@Override
			public void callbackSuccess(JSONObject paramObject) {
				System.out.println("--------getGameVersionUpdateStatus----------" + paramObject);
				// The dialog appears only for result 1 with a data object, UPDATE 1 and a
				// non-empty DOWNLOAD_URL; every other reply is ignored.
				int result = paramObject.optInt("result");
				if (result == 1) {
					JSONObject data = paramObject.optJSONObject("data");
					if(data != null){
						int needUpdate = data.optInt("UPDATE");
						System.out.println("--------getGameVersionUpdateStatus-------needUpdate---:" + needUpdate);
						final String downloadUrl = data.optString("DOWNLOAD_URL");
						if(needUpdate == 1 && StringVerifyUtil.isNotEmpty(downloadUrl)){
							MaterialDialog mMaterialDialog = new MaterialDialog(
									actContext)
									.setTitle(ResourceMan.getStringId("sdk_update_dialog_text"))
									.setMessage(ResourceMan.getStringId("sdk_update_message"))
									.setPositiveButton(
											ResourceMan.getStringId("sdk_update_btn_text"),
											new View.OnClickListener() {
												@Override
												public void onClick(View cview) {
													Uri uri = Uri.parse(downloadUrl);
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													actContext.startActivity(intent);
												}
											});
							mMaterialDialog.show();
						}
					}
				}
			}
			
			// Errors are ignored, so a failed check never stops start-up.
			@Override
			public void callbackError(String paramString) {
				
			}
		});
		//初始化SDK语言
		int sdkLang = ApplicationPrefUtils.getSDKLocale(actContext);
		// A stored nonzero language code overrides the system language; 0 falls back to the system
		// locale string.
		if(sdkLang != 0){
			configSDKLocale(actContext, sdkLang);
		}else{
			String locale = CommonUtils.getSystemLanguage();
			configAppLanguage(locale);
		}
	}
	
	/**
	 * 配置applan
	 * @param locale
	 */
	public static void configAppLanguage(String locale){
		// Substring match in the order zh, en, th. For example, "zh_CN" gives "zh", while "vi_VN"
		// matches none and leaves appLanguage unchanged.
		if(!TextUtils.isEmpty(locale)){
			if(locale.contains("zh")){
				UserInformation.getInstance().setAppLanguage("zh");
			}else if(locale.contains("en")){
				UserInformation.getInstance().setAppLanguage("en");
			}else if(locale.contains("th")){
				UserInformation.getInstance().setAppLanguage("th");
			}
		}
	}
	
	public static void configSDKLocale(Context context,int sdkLang) {
		Resources resources =context.getResources();//获得res资源对象
		Configuration config = resources.getConfiguration();//获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
		// Codes outside 1 to 5 leave config.locale as it was, so the current locale is applied
		// again.
		switch (sdkLang) {
		case 1: // 简体中文
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2: // 英文
			config.locale = Locale.US;
			break;
		case 3: // 繁体中文
			config.locale = Locale.TAIWAN;
			break;
		case 4: // 越南语
			config.locale = new Locale("vi", "VN");
			break;
		case 5: // 泰语
			config.locale = new Locale("th", "TH");
			break;
		}
		resources.updateConfiguration(config, dm);
		// Maps the chosen locale back to appLanguage: code 3 gives "zh_TW" and so "zh", while code
		// 4 gives "vi_VN" and leaves appLanguage unchanged.
		configAppLanguage(config.locale.toString());
	}
	
	/**
	 * 反射读取 SDKConfig.java 中的 public static 属性
	 * @param filedName 属性名称
	 */
	public static String reflectSDKConfigValue(String filedName) {
		// Returned as is when the field is missing or unreadable, so callers get "" instead of
		// null.
		String returnStr = "";
		try {
			Field field = SDKConfig.class.getDeclaredField(filedName);
			// get(null) reads a static field; a field whose value is null also becomes "".
			returnStr = Objects.toString(field.get(null), "");    // no new  static field
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * config SDK value for init
	 */
	private static void configSDKValue(String publishPlatform, boolean isDebugModel) {
		// In debug mode the required-field check is skipped, but PUBLISHPLATFORM is still
		// assigned.
		if(!isDebugModel){    //若调试模式关闭，则校验配置文档
			checkSDKConfiguration();
		}
		PUBLISHPLATFORM = publishPlatform;
	}

	/**
	 * checkout SDK value is null or ""
	 */
	private static void checkSDKConfiguration() {

		// Any one of these fields being empty stops initialization with an unchecked exception;
		// the order of the checks does not change the result.
		if(StringVerifyUtil.isEmpty(reflectSDKConfigValue("PRODUCTID"))                   //游戏ID
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("GAMECODE"))             //游戏系统码 
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("INMOBI_APP_ID"))        //inmobi平台的游戏ID
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("SECRETKEY"))    		  // SECRET_KEY  
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("LOCATION"))
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("ADWORDS_APP_ID"))        //google综合app ID
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("ADWORDS_APP_INSTALL_LABEL"))
				||StringVerifyUtil.isEmpty(reflectSDKConfigValue("ADWORDS_PURCHASE_LABEL"))){    //google-adwords的游戏app内付费的点位
			throw new RuntimeException("请与我方运营确认SDK 参数配置文件是否齐全!(com.qualevel.gamesdk.crop.config/SDKConfig.java)");   
		}
	}

	/**
	 * start H5 SDK activity
	 */
	public static void startWebViewActivity(Activity context, String url,IntentType intentType,WebViewUtil.WebType webviewType){
		// A null activity is logged and ignored instead of throwing.
		if(context == null){
			LogHelper.i(TAG, "startWebViewActivity activity is null!");    
			return;
		}
		Intent mIntent = new Intent(context, WebViewActivity.class);
		mIntent.putExtra("window_type", intentType);
		mIntent.putExtra("webview_type", webviewType);
		// With no url the extra is left out, so the started activity gets only the two type
		// extras.
		if(!StringVerifyUtil.isEmpty(url)){  
			mIntent.putExtra("url", url);    //add url
		}
		context.startActivity(mIntent);
	}

	/**
	 * close current activity
	 */
	public static void close(Activity context){
		if(context == null){
			return;
		}
		context.finish();
	}
	
}
