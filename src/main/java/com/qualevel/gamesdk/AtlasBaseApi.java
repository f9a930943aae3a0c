/*
 * Declares the calls a game makes into a platform SDK: setup, login and account views, in-app
 * purchase, store product lookup, Facebook sharing, event tracking, a notice view, and forwarding
 * of Activity lifecycle events. Results arrive through the callback objects passed with each call,
 * and only sqSDKhasLogin returns a value directly.
 */
package com.qualevel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.callback.ShowViewCallback;

import java.util.List;

public interface AtlasBaseApi {
	//Global APIs
	void sqSDKInit(Activity activity);
	/**
	 * This variant of init reports its outcome through the given callback.
	 */
	void sqSDKInit(Activity activity, SDKCallback callback);
	void sqSDKSetLocalLanguage(Activity activity, int iso);
	
	//User APIs
	void sqSDKAutoLogin(Activity activity, SDKCallback callback);
	void sqSDKGuestLogin(Activity activity, SDKCallback callbackk);
	void sqSDKFacebookLogin(Activity activity, SDKCallback callback);
	void sqSDKFacebookBind(Activity activity, SDKCallback callback);
	void sqSDKPresentLoginView(Activity activity, SDKCallback callbackk);
	/**
	 * Unlike the login calls, logout takes a Context and reports through its own callback type.
	 */
	void sqSDKLogout(Context context, LogoutCallback callback);
	void sqSDKReportServerCode(Activity activity, String serverCode);
	/**
	 * The only synchronous query here, it returns the login state without a callback.
	 */
	boolean sqSDKhasLogin();
	void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callbacks);
	void sqSDKPresentOnlineChatView(Activity activity);
	void sqSDKPresentFAQView(Activity activity, ShowViewCallback callbackk);
	
	/**
	 * Role, server, product and order identifiers are passed as strings along with a payload, and
	 * the outcome comes back through the callback.
	 */
	void sqSDKInAppPurchase(Activity activity,
							String roleID, String roleName, String roleLevel, String serverID,
							String productID, String orderID, String payload,
							SDKCallback callbackk);
	
	//Google APIs
	void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback);
	
	//Facebook APIs
	void sqSDKReportfacebookShareCodeWithTitle(Activity activity, String title, String description, String imageURL, String shareURL, SDKCallback callback);
	void sqSDKFacebookShare(Activity activity, String shareId, String serverId, String roleId, String roleName, String path, SDKCallback callback);

	void sqSDKPresentFacebookSocialCenter(Activity activity,  String serverId, String roleId, String roleName);

	
	//Tracking APIs
	void sqSDKReportGoogleEvent(Context context, String label, String value);
	void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency);
	//Media APIs
	void sqSDKPresentNoticeView(Context context, ShowViewCallback callbackk);

	//LifeCycle
	void onCreate(Activity activity);
	/**
	 * These hooks mirror the Activity lifecycle callbacks and take the Activity being driven.
	 */
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onStop(Activity activity);
	void onDestroy(Activity activity);
	void onRestart(Activity activity);
	void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data);
}
