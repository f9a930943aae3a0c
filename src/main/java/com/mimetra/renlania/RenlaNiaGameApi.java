/*
 * Implements the game SDK entry interface for one platform variant by delegating to shared SDK
 * managers and adding local UI: a welcome toast, an upgrade dialog and a payment-choice dialog.
 * Game callbacks are first registered on the SDKCallbackInstance singleton under a type such as
 * login, purchase or share, and most flows also call them directly. Login state and account data
 * come from the UserInformation singleton. The purchase flow reads that state to choose between
 * the guest-upgrade path, the payment-choice dialog and store billing. Activity lifecycle calls go
 * to the ad plugin, and activity results go to the Facebook wrapper.
 */
package com.mimetra.renlania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.qualevel.gamesdk.AtlasBaseApi;
import com.qualevel.gamesdk.billing.GooglePlayV3Activity;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.SDKCallback;
import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.callback.SDKCallbackInstance.SDKCallbackType;
import com.qualevel.gamesdk.callback.ShowViewCallback;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.crop.activity.SDKLoginActivity;
import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.BussinessCallsUtils;
import com.qualevel.gamesdk.function.ad.ADPlugin;
import com.qualevel.gamesdk.function.billing.PurchaseManager;
import com.qualevel.gamesdk.function.facebook.FacebookShareImpl;
import com.qualevel.gamesdk.function.facebook.FacebookWrapper;
import com.qualevel.gamesdk.function.login.LoginManager;
import com.qualevel.gamesdk.function.login.ResultCallback;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.LogHelper;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.StringVerifyUtil;
import com.qualevel.gamesdk.util.WebViewUtil;
import com.mimetra.controller.IntentRequest;
import com.mimetra.renlania.view.RenlaNiaThirdPaymentDialog;
import com.mimetra.renlania.view.RenlaNiaUpdateDialog;
import com.mimetra.renlania.view.RenlaNiaWelcomeToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: GM Thai platform-specific API implementation
 * 
 */
public class RenlaNiaGameApi implements AtlasBaseApi {

	public final static String TAG = RenlaNiaGameApi.class.getSimpleName();

	/**
	 * Convenience overload that passes a null callback to the full initializer.
	 */
	@Override
	public void sqSDKInit(Activity activity) {
		sqSDKInit(activity, null);
	}

	/**
	 * Sets up shared SDK configuration, then ads, Facebook, base URLs and finally the locale. The
	 * same locale code 5 is written to preferences and also applied to the SDK configuration.
	 */
	@Override
	public void sqSDKInit(Activity activity, SDKCallback callback) {
		AtlasGameSDK.initialSDKConfiguration(activity, "", callback, false);

		ADPlugin.initAdSdk();
		// Facebook initialization
		FacebookWrapper.getInstance().initFacebookSDK(activity);
		Constant.initBasicURL(activity);
		ApplicationPrefUtils.setSDKLocale(activity, 5);
		AtlasGameSDK.configSDKLocale(activity, 5);

	}

	/**
	 * Empty body, so the requested language is ignored and the locale set during initialization
	 * stays in effect.
	 */
	@Override
	public void sqSDKSetLocalLanguage(Activity activity, int iso) {

	}

	/**
	 * Success shows the welcome toast and always reports status 1. Failure passes the manager's
	 * status through and adds "msg" only when the error text is non-empty, so the map can be
	 * empty.
	 */
	@Override
	public void sqSDKAutoLogin(final Activity activity,
			final SDKCallback callback) {

		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.LOGIN, callback);
		LoginManager.autoLogin(activity, new ResultCallback() {

					@Override
					public void onSuccess(int status,
							Map<String, String> returnArgs) {
						new RenlaNiaWelcomeToast(activity).show();
						callback.onResult(1,
								returnArgs);
					}

					@Override
					public void onError(int status, String errMsg) {

						Map<String, String> returnArgs = new HashMap<String, String>();
						if (!StringVerifyUtil.isEmpty(errMsg)) {
							returnArgs.put("msg", errMsg);
						}
						callback.onResult(status, returnArgs);
					}
				}, true);
	}

	/**
	 * Guest login and Facebook login below differ only in the UserType handed to the shared login
	 * helper.
	 */
	@Override
	public void sqSDKGuestLogin(final Activity activity,
			final SDKCallback callback) {
		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.LOGIN, callback);
		login(activity, UserType.ANYNOMOUS_TYPE, callback);
	}

	@Override
	public void sqSDKFacebookLogin(Activity activity,
			SDKCallback callback) {
		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.LOGIN, callback);
		login(activity, UserType.FACEBOOK_TYPE, callback);

	}

	/**
	 * Invokes no callback itself; only the LOGIN registration links the game's callback to the
	 * login view.
	 */
	@Override
	public void sqSDKPresentLoginView(final Activity activity,
			final SDKCallback callback) {
		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.LOGIN, callback);
		LoginManager.presentLoginView(activity);
	}

	/**
	 * Only success calls onFinished. The error branch is empty, so on failure the game's logout
	 * callback is never invoked.
	 */
	@Override
	public void sqSDKLogout(final Context context, final LogoutCallback callback) {
		LoginManager.logout(context, new ResultCallback() {

			@Override
			public void onSuccess(int status, Map<String, String> returnArgs) {
				callback.onFinished();
			}

			@Override
			public void onError(int status, String errMsg) {

			}
		});
	}

	@Override
	public boolean sqSDKhasLogin() {
		return LoginManager.hasLogin();
	}

	/**
	 * Used by guest and Facebook login, with empty account and password strings. On success it
	 * reports status 1 and then closes the activity only if it is an SDKLoginActivity, so a game
	 * activity that started login stays open. On error "msg" is always put, even when errMsg is
	 * null.
	 */
	private void login(final Activity activity, UserType loginType,
			final SDKCallback callback) {
		LoginManager.login(activity, loginType, "", "",
				new ResultCallback() {
					@Override
					public void onSuccess(int status,
							Map<String, String> returnArgs) {
						new RenlaNiaWelcomeToast(activity).show();
						callback.onResult(1,
								returnArgs);
						if (activity != null) {
							if (activity instanceof SDKLoginActivity) {
								activity.finish();
							}

						}
					}

					@Override
					public void onError(int status, String errMsg) {
						// Errors are shown as a toast and passed on to the game callback.
						CommonUtils.showToast(activity, errMsg);
						Map<String, String> returnArgs = new HashMap<String, String>();
						returnArgs.put("msg", errMsg);
						callback.onResult(status, returnArgs);
					}
				});

	}

	/**
	 * If the user is not logged in, a toast is shown and the method returns without calling the
	 * callback. Otherwise the order is cached in the "UpgradeAppBillingCache" preferences, with
	 * the game order id under "outOrderId". One of three paths then runs: unbound guests go
	 * through a bind check, non-store platforms get the payment-choice dialog, and store users get
	 * either that dialog or GooglePlayV3Activity, depending on a cached flag.
	 */
	@Override
	public void sqSDKInAppPurchase(final Activity activity, final String roleId,
			final String roleName, final String roleLevel, final String serverId,
			final String productId, final String cpOrderId, final String remark,
			final SDKCallback callback) {
		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.PURCHASE, callback);
		// Determine whether the user is login
		if (!UserInformation.getInstance().getLoginStatus()) {
			String text = activity
					.getResources()
					.getText(
							ResourceMan.getStringId(
									"toast_login_info")).toString();
			CommonUtils.showToast(activity, text);
			return;
		}
		SharedPreferences settings = ApplicationPrefUtils
				.getSharedPreferences(activity,
						"UpgradeAppBillingCache");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("productId", productId);
		editor.putString("serverId", serverId);
		editor.putString("roleId", roleId);
		editor.putString("roleName", roleName);
		editor.putString("roleLevel", roleLevel);
		editor.putString("outOrderId", cpOrderId);
		editor.putString("remark", remark);
		editor.commit();

		/**
		 * Cache third payment flag.
		 */
		PurchaseManager.getThirdPayment(activity, roleLevel);

		// Criteria of guest upgrade account: Anonymous Account + unbound.
		final UserType userType = UserInformation.getInstance().getUserType();
		final boolean isBind = UserInformation.getInstance().isBind();
		// Any non-guest, or a guest already bound, skips straight to the payment branch below.
		if ((userType == UserType.ANYNOMOUS_TYPE) && !isBind) {
			LogHelper.i(TAG, "upgradeAccount" + userType + "---" + isBind);
			// The editor is still usable after the earlier commit. This second commit stores
			// upgradeBill as true before the asynchronous bind check starts.
			editor.putBoolean("upgradeBill", true);// Open upgrade account process,
			// after bound successfully, do purchase again. 
			editor.commit();
			PurchaseManager.getUserBindStatus(activity, new PurchaseManager.BindCallback() {

				@Override
				public void onBinded(int status, Map<String, String> datas) {
					// Status 1 reruns the whole purchase with the same arguments, so the login
					// check, cache writes and bind check all run again. Any other status goes
					// straight to the game callback with the returned data.
					if (status == 1) {
						sqSDKInAppPurchase(activity, roleId, roleName,
								roleLevel, serverId, productId, cpOrderId,
								remark, callback);
					} else {
						callback.onResult(status,
								datas);
					}
				}

				@Override
				public void unBinded() {
					// Show upgrade account dialog.
					RenlaNiaUpdateDialog updateDialog = new RenlaNiaUpdateDialog(
							activity);
					updateDialog.show();
				}
			});
		} else {
			// Mirrors the cached order fields but uses the key "cpOrderId" where the preferences
			// use "outOrderId". It is handed either to the dialog or to the billing activity as
			// extras.
			Bundle bundle = new Bundle();
			bundle.putString("productId", productId);
			bundle.putString("serverId", serverId);
			bundle.putString("roleId", roleId);
			bundle.putString("roleName", roleName);
			bundle.putString("roleLevel", roleLevel);
			bundle.putString("cpOrderId", cpOrderId);
			bundle.putString("remark", remark);
			
			// Determine whether the user comes from Google Play
			String userPlatform = UserInformation.getInstance()
					.getPublishPlatform();
			// The check is called on the constant, so a null platform counts as not "googlePlay"
			// and opens the choice dialog.
			if (!"googlePlay".equals(userPlatform)) {
				LogHelper.i(TAG, "googlePlay:"
						+ userPlatform);
				// Show payments platform dialog  
				showChooseRechargeModeDialog(activity, bundle);

			} else {
				// Get third payment.
				boolean currentStatus = settings.getBoolean(
						"thirdPartPaymentStatus", false);
				// Network speed and type are queried only to build this log text.
				LogHelper.i(TAG, "googlePlay currentStatus:"
						+ currentStatus
						+ "isFastMobileNetwork="
						+ NetUtil.isFastMobileNetwork(activity)
						+ "currentNetworkType:"
						+ NetUtil.getNetWorkType(activity));
				// The flag defaults to false when absent, so without a stored true value store
				// users go directly to GooglePlayV3Activity.
				if (currentStatus) {
					showChooseRechargeModeDialog(activity, bundle);
					 // Show payments platform dialog 
				} else {
					Intent intent = new Intent(activity,GooglePlayV3Activity.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}

		}
	}

	/**
	 * The same callback is both registered under GET_SKUDETAIL and passed to the manager directly.
	 */
	@Override
	public void sqSDKRequestGoogleSkuDetail(final Activity activity,
			List<String> skuList, final SDKCallback callback) {
		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.GET_SKUDETAIL, callback);
		PurchaseManager.requestGoogleSkuDetail(activity, skuList, callback);
	}

	/**
	 * Builds a new dialog around the order bundle on each call.
	 */
	private static void showChooseRechargeModeDialog(Activity activity,
			Bundle bundle) {
		RenlaNiaThirdPaymentDialog thirdDialog = new RenlaNiaThirdPaymentDialog(
				activity, bundle);
		thirdDialog.show();

	}

	/**
	 * Phone info is collected before the launch intent is parsed, and the ad plugin gets its
	 * create call last. Only the activity's current getIntent() is examined here.
	 */
	@Override
	public void onCreate(Activity activity) {
		UserInformation.getInstance().initCellPhoneInfo(activity);
		
		IntentRequest request = new IntentRequest(activity);
		request.handleInboundIntent(activity.getIntent());
		
		ADPlugin.onCreate(activity);
	}

	/**
	 * This and the lifecycle methods through onDestroy forward only to ADPlugin; onRestart does
	 * nothing.
	 */
	@Override
	public void onStart(Activity activity) {
		ADPlugin.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		ADPlugin.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		ADPlugin.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		ADPlugin.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		ADPlugin.onDestroy(activity);
	}

	@Override
	public void onRestart(Activity activity) {
	}

	/**
	 * Every activity result goes to the Facebook wrapper, whatever its request code.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	/**
	 * Synchronized on this API object. A null activity is ignored and nothing opens.
	 */
	public synchronized void sqSDKPresentUserUpgradeView(Activity activity) { // Upgrade account
		if (activity != null) {
			AtlasGameSDK.startWebViewActivity(activity, null,
					IntentType.UPGRADE_TYPE, WebViewUtil.WebType.UPDATE);
		}
	}

	/**
	 * When not logged in, nothing happens and the callback is never called. When logged in,
	 * onViewShow fires before the web view activity starts.
	 */
	@Override
	public void sqSDKPresentUserCenterView(Activity activity,
			ShowViewCallback callback) {
		if(UserInformation.getInstance().getLoginStatus()){
			SDKCallbackInstance.getInstance().setCallback(SDKCallbackType.USERCENTER, callback);
			callback.onViewShow();
			AtlasGameSDK.startWebViewActivity(activity, null, IntentType.BROWERS_TYPE, WebViewUtil.WebType.ACCOUNT);
		}

	}

	/**
	 * Builds the chat URL from the stored server code and opens it with an ACTION_VIEW intent. A
	 * null URL means nothing opens.
	 */
	@Override
	public void sqSDKPresentOnlineChatView(Activity activity) {
		String serverID = ApplicationPrefUtils.getServerCode(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("serverId", serverID);
		String sessionUrl = WebViewUtil.URLWrapperUtils(activity,
				WebViewUtil.WebType.AUTOCHAT, params);
		if (sessionUrl != null) {
			Uri uri = Uri.parse(sessionUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		}
	}

	/**
	 * This and the following notice, share-report, bind and social-center methods are empty and
	 * never touch their callbacks.
	 */
	@Override
	public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {

	}

	@Override
	public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {

	}

	@Override
	public void sqSDKReportfacebookShareCodeWithTitle(Activity activity,
			String title, String description, String imageURL, String shareURL,
			SDKCallback callback) {

	}

	@Override
	public void sqSDKFacebookBind(Activity activity, SDKCallback callback) {

	}

	@Override
	public void sqSDKPresentFacebookSocialCenter(Activity activity,
			String serverId, String roleId, String roleName) {

	}

	/**
	 * The timestamp is in whole seconds: 1234567890123 ms becomes "1234567890". The app and game
	 * ids are read from SDK configuration by key, and the SHARE callback is registered before the
	 * share starts.
	 */
	@Override
	public void sqSDKFacebookShare(Activity activity, String postID,
			String serverID, String roleID, String roleName, String urlPath,
			SDKCallback callback) {
		String timestmp = String.valueOf(System.currentTimeMillis() / 1000);
		Bundle bundle = new Bundle();
		bundle.putString("achievementId", postID);
		bundle.putString("serverId", serverID);
		bundle.putString("roleId", roleID);
		bundle.putString("roleName", roleName);
		bundle.putString("language", UserInformation.getInstance()
				.getAppLanguage());
		bundle.putString("appId",
				AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID"));
		bundle.putString("gameId",
				AtlasGameSDK.reflectSDKConfigValue("PRODUCTID"));
		bundle.putString("timestamp", timestmp);
		bundle.putString("loginAccount",
				UserInformation.getInstance().getLOGIN_ACCOUNT());
		SDKCallbackInstance.getInstance().setCallback(
				SDKCallbackType.SHARE, callback);
		new FacebookShareImpl(activity, bundle, urlPath).facebookShareWithImage();
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a null or non-numeric code such as "12a",
	 * and nothing here catches it.
	 */
	@Override
	public void sqSDKReportServerCode(Activity activity, String serverCode) {
		BussinessCallsUtils.getInstance().doSendSelectSever(activity,
				Integer.valueOf(serverCode));
	}

	/**
	 * Empty, so Google events are not reported.
	 */
	@Override
	public void sqSDKReportGoogleEvent(Context context, String eventName,
			String value) {

	}

	/**
	 * The value is logged as the event's numeric amount, with the currency under the "fb_currency"
	 * parameter. A new logger is created on each call.
	 */
	@Override
	public void sqSDKReportFacebookEvent(Context context, String eventName,
			double value, String currency) {
		Bundle params = new Bundle();
		params.putString("fb_currency", currency);
		AppEventsLogger.newLogger(context).logEvent(eventName, value, params);
	}
}
