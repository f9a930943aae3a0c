/*
 * Drives account registration, typed login, auto-login and logout as static calls. Each network
 * operation wraps the caller's ResultCallback in a NetUtil.DataCallback and hands it to the
 * LoginInteractiveProcess singleton. On a server result of 1 it loads the returned data into the
 * shared UserInformation singleton, stores account and auto-login state through
 * ApplicationPrefUtils, and reports a string map. Any other result, or a transport error, becomes
 * onError with type 0 and a message. Auto-login depends on the flag that a successful register or
 * login sets to true and logout sets to false.
 */
package com.qualevel.gamesdk.function.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualevel.gamesdk.crop.activity.SDKLoginActivity;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.facebook.FacebookWrapper;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.StringVerifyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理登录行为
 */
public class LoginManager {
	public static final String TAG = LoginManager.class.getSimpleName();

	/**
	 * 注册
	 * 
	 * @param context
	 *            Activity
	 * @param usename
	 *            用户名
	 * @param password
	 *            密码
	 * @param callback
	 *            对外返回数据的监听类
	 */
	public static void doRegisterAction(final Activity context, String usename,
			final String password, final ResultCallback callback) {
		final NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void callbackSuccess(JSONObject paramObject) {
				// optInt yields 0 when the result field is missing, so a reply without it takes
				// the failure branch.
				int result = paramObject.optInt("result");
				String msg = paramObject.optString("msg");
				if (result == 1) {
					JSONObject datas = paramObject.optJSONObject("data");
					UserInformation.getInstance().updateUserProfile(datas);
					
					HashMap<String, String> results = new HashMap<String, String>();
					// The userType entry is read after updateUserProfile but before the type is
					// set to NORMAL_TYPE below, so it holds whatever the profile update stored.
					results.put("userType", UserInformation.getInstance().getUserType().toString());
					results.put("msg", msg);
					results.put("userId", UserInformation.getInstance().getUserId());
					results.put("sign", datas.optString("GAME_TOKEN"));
					results.put("timeStamp", UserInformation.getInstance().getTimeStamp());
					results.put("dev", "android");
					results.put("gameCode", AtlasGameSDK.reflectSDKConfigValue("GAMECODE"));
					results.put("channelId", AtlasGameSDK.PUBLISHPLATFORM);
					
					//注册完成直接登录
					UserInformation.getInstance().setLoginStatus(true);
					UserInformation.getInstance().setUserType(UserType.NORMAL_TYPE);
					// Saving the account, type, password and auto-login flag here is what lets
					// canAutoLogin and autoLogin work on a later call.
					ApplicationPrefUtils.setRememberUserData(context, UserInformation.getInstance().getLOGIN_ACCOUNT());
					ApplicationPrefUtils.setUserType(context, UserType.NORMAL_TYPE.toString());
					ApplicationPrefUtils.setRememberPwdData(context, password);
					ApplicationPrefUtils.setAutoLoginFlag(context, true); //设置自动登录
					// 每次注册或登录成功后，吧深度连接的参数置为不需要登录
					UserInformation.getInstance().setDeeplinkFlag(0);
					// 置空新登录标记
					ApplicationPrefUtils.setFirstLoginFlag(context, 0);
					// Listeners get type 1 on success, and on this path only the map also carries
					// the server's msg.
					callback.onSuccess(1, results);
					
				} else {
					callback.onError(0, msg);
				}
				
			}
			
			@Override
			public void callbackError(String error) {
				callback.onError(0, error);
			}
		};
		// Returns at once; the outcome arrives only through dataCallback.
		LoginInteractiveProcess.getInstance().doRegisterAction(context, usename, password, dataCallback);
	} 
	
	/**
	 * Passes the request code, result code and data to FacebookWrapper unchanged.
	 */
	public static void fbOnActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
		FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 判断是否满足自动登录的条件
	 */
	public static boolean canAutoLogin(Activity context){
		// Reads only the persisted auto-login flag; it does not look at the stored account or
		// password.
		return ApplicationPrefUtils.getAutoLoginFlag(context, "");
	}
	
	/**
	 * 自动登录
	 */
	public static void autoLogin(final Activity context, final ResultCallback callback,final boolean sdkFlag) {
		// With sdkFlag true, every failure opens SDKLoginActivity instead of calling back, so the
		// callback then hears only of success.
		if(canAutoLogin(context)) {
			NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {

				@Override
				public void callbackSuccess(JSONObject paramObject) {
					int result = paramObject.optInt("result");
					String msg = paramObject.optString("msg");
					if (result == 1) {
						JSONObject datas = paramObject.optJSONObject("data");
						
						autoLoginSuccess(datas, callback);
					} else {
						if(sdkFlag) {
							presentLoginView(context);
						} else {
							callback.onError(0, msg);
						}
					}
					
				}

				@Override
				public void callbackError(String error) {
					if(sdkFlag) {
						presentLoginView(context);
					} else {
						callback.onError(0, error);
					}
					
				}
			};
			
			LoginInteractiveProcess.getInstance().doAutoLoginAction(context, dataCallback);
		} else {
			if(sdkFlag) {
				presentLoginView(context);
			} else {
				// Type 2 marks that no auto-login request was made, unlike type 0 for a failed
				// request; the text comes from the toast_login_info string resource.
				int infoId = ResourceMan.getStringId("toast_login_info");
				String info = context.getResources().getString(infoId);
				callback.onError(2, info);
			}
		}
	}
	
	/**
	 * Unlike login, this writes no preferences and leaves the deeplink flag alone; it only fills
	 * UserInformation and reports the same map keys as login.
	 */
	private static void autoLoginSuccess(JSONObject datas, ResultCallback callback) {
		UserInformation.getInstance().updateUserProfile(datas);
		UserInformation.getInstance().setLoginStatus(true);

		HashMap<String, String> results = new HashMap<String, String>();
		results.put("userType", UserInformation.getInstance().getUserType().toString());
		results.put("userId",UserInformation.getInstance().getUserId());
		results.put("sign", datas.optString("GAME_TOKEN"));
		results.put("timeStamp", UserInformation.getInstance().getTimeStamp());
		results.put("dev", "android");
		results.put("gameCode", AtlasGameSDK.reflectSDKConfigValue("GAMECODE"));
		results.put("channelId", AtlasGameSDK.PUBLISHPLATFORM);
		callback.onSuccess(1, results);
	}
	
	/**
	 * Starts SDKLoginActivity from the given activity with no extras.
	 */
	public static void presentLoginView(Activity activity) {
		Intent intent = new Intent(activity, SDKLoginActivity.class);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 账号登陆
	 */
	public static void login(final Activity context, UserType type, String userName,
			final String password, final ResultCallback callback) {
		// For NORMAL_TYPE, an empty name or password as judged by StringVerifyUtil returns with no
		// request and no callback; other types skip this check.
		if((UserType.NORMAL_TYPE == type) && (StringVerifyUtil.isEmpty(userName) || StringVerifyUtil.isEmpty(password)))
			return;
		NetUtil.DataCallback<JSONObject> dataCallback = new NetUtil.DataCallback<JSONObject>() {

			@Override
			public void callbackSuccess(JSONObject paramObject) {
				int result = paramObject.optInt("result");
				if (result == 1) {
					JSONObject datas = paramObject.optJSONObject("data");
					UserInformation.getInstance().updateUserProfile(datas);
					
					UserInformation.getInstance().setLoginStatus(true);
					
					ApplicationPrefUtils.setUserType(context, UserInformation.getInstance().getUserType().toString());
					String account = UserInformation.getInstance().getLOGIN_ACCOUNT();
					ApplicationPrefUtils.setAutoLoginFlag(context, true); //设置自动登录
					// Accounts whose name begins with GUEST or FCBK are kept out of the saved
					// account list, but they still become the remembered user and password below.
					if (account.startsWith("GUEST") || account.startsWith("FCBK")) {
						
					}  else {
						ApplicationPrefUtils.addAccountInfo(context, UserInformation.getInstance().getLOGIN_ACCOUNT(), password);
					}
					ApplicationPrefUtils.setRememberUserData(context, account);
					ApplicationPrefUtils.setRememberPwdData(context, password);
					
					UserInformation.getInstance().setLoginStatus(true);

					HashMap<String, String> results = new HashMap<String, String>();
					results.put("userType", UserInformation.getInstance().getUserType().toString());
					results.put("userId",UserInformation.getInstance().getUserId());
					results.put("sign", datas.optString("GAME_TOKEN"));
					results.put("timeStamp", UserInformation.getInstance().getTimeStamp());
					results.put("dev", "android");
					results.put("gameCode", AtlasGameSDK.reflectSDKConfigValue("GAMECODE"));
					results.put("channelId", AtlasGameSDK.PUBLISHPLATFORM);
					// 每次注册或登录成功后，吧深度连接的参数置为不需要登录
					UserInformation.getInstance().setDeeplinkFlag(0);
					// 置空新登录标记
					ApplicationPrefUtils.setFirstLoginFlag(context, 0);
					callback.onSuccess(1, results);
				} else {
					String msg = paramObject.optString("msg");
					callback.onError(0, msg);
				}
			}

			@Override
			public void callbackError(String error) {
				callback.onError(0, error);
			}
		};
		
		LoginInteractiveProcess.getInstance().doLoginAction(context, type, userName, password, dataCallback);
	}

	/**
	 * 注销
	 * 
	 * @param context
	 *            Context
	 */
	public static void logout(Context context, ResultCallback callback) {
		// The type is checked before initUserInformation runs, so it still belongs to the user who
		// is logging out.
		if (UserType.FACEBOOK_TYPE == UserInformation.getInstance()
				.getUserType())
			FacebookWrapper.getInstance().logoutByFB();

		UserInformation.getInstance().setLOGIN_ACCOUNT(null);
		UserInformation.getInstance().initUserInformation();
		// Clearing this flag makes later canAutoLogin calls return false.
		ApplicationPrefUtils.setAutoLoginFlag(context, false);

		// Reports success with type 1 and an empty map.
		callback.onSuccess(1, new HashMap<String, String>());
	}

	/**
	 * 判断用户是否已经登录 true :已登陆
	 * 
	 * @return true是登陆了
	 */
	public static boolean hasLogin() {
		// Reads UserInformation's login status, which the success paths in this class set to true.
		return UserInformation.getInstance().getLoginStatus();
	}
}
