/*
 * Sends the SDK's account requests: plain login, guest login, Facebook login and registration. A
 * lazily built singleton reads the app id, secret key, game code and product id from the SDK
 * config once. Each request puts a timestamp and an MD5 sign into a Bundle, and passes it to
 * DoRequestUtils together with the caller's callback. The sign covers selected fields plus the
 * secret key. loginAction checks the network, picks the path by UserType and records the user
 * type. The Facebook path first gets tokens from FacebookWrapper and only then posts to the
 * server.
 */
package com.qualevel.gamesdk.function.login;

import android.app.Activity;
import android.os.Bundle;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.DataBundle;
import com.qualevel.gamesdk.data.HttpRequestEntity;
import com.qualevel.gamesdk.data.RequestModel;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.facebook.FacebookWrapper;
import com.qualevel.gamesdk.net.DoRequestUtils;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.StringVerifyUtil;

import org.json.JSONObject;

public class LoginInteractiveProcess {
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private volatile static LoginInteractiveProcess instance = null;
	public final String TAG = "LoginInteractiveProcess";
	/**
	 * The constructor is private and these fields are filled inside the lock before the instance
	 * is published, so every instance method sees them set.
	 */
	private static String appId = null;
	private static String secretKey = null;
	private static String gameCode = null;
	private static String gameId = null;

	private LoginInteractiveProcess(){
	}

	public static LoginInteractiveProcess getInstance()
	{
		if(instance == null)
		{
			synchronized(LoginInteractiveProcess.class){
				if(instance == null)
				{
					// Read before instance is assigned, so a caller that sees a non-null instance
					// also sees these values.
					appId = AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID");
					secretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
					gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
					gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
					instance = new LoginInteractiveProcess();
				}
			}
		}

		return instance;
	}

	public void doLoginAction(final Activity activity, UserType loginType, String username, String passwd, final NetUtil.DataCallback<JSONObject> callback){
		switch(loginType)
		{
			case NORMAL_TYPE://普通登录
				// Only the plain path carries credentials. The guest and Facebook paths pass null
				// data, which loginAction reads only for NORMAL_TYPE.
				DataBundle dataBundle = new DataBundle("username", username, "password", passwd);
				loginAction(activity,dataBundle,UserType.NORMAL_TYPE, callback);
				break;
			case ANYNOMOUS_TYPE://游客登录
			case FACEBOOK_TYPE://Facebook登录
				loginAction(activity,null,loginType,callback);
				break;
			// Any other type does nothing, and the callback is never called.
			default:break;
		}
	}

	public void doAutoLoginAction(Activity activity, final NetUtil.DataCallback<JSONObject> dataCallback){
		// The stored type decides the path; the remembered name and password matter only when it
		// is NORMAL_TYPE.
		UserType curType = ApplicationPrefUtils.getUserType(activity,"");
		String username = ApplicationPrefUtils.getRememberUserData(activity, "username");
		String password = ApplicationPrefUtils.getRememberPwdData(activity, "password");

		DataBundle dataBundle = new DataBundle("username", username, "password", password);
		loginAction(activity,dataBundle,curType, dataCallback);
	}

	public void doRegisterAction(Activity activity, String username, String passwd, final NetUtil.DataCallback<JSONObject> callback){
		String timestamp = CommonUtils.getSystemTimeMillis();
		// The server checks this sign, so the fields must be joined in exactly this order, with no
		// separators, before hashing.
		String sign = username + passwd + gameCode + timestamp + secretKey;
		String encryptionSign = CommonUtils.getMd5EncryptionStr(sign);

		Bundle requestBundle = new Bundle();
		requestBundle.putString("gameId",gameId);
		requestBundle.putString("gameCode",gameCode);
		requestBundle.putString("timeStamp",timestamp);
		requestBundle.putString("sign",encryptionSign);
		requestBundle.putString("loginName",username);
		requestBundle.putString("loginPwd",passwd);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

		DoRequestUtils.doRequest(activity, callback, new RequestModel(Constant.PHP_SERVER_URL + "register",activity, httpRequestEntity), true);
	}

	private void loginAction(final Activity activity, DataBundle data, UserType curType, final NetUtil.DataCallback<JSONObject> callBack){
		if(!NetUtil.hasNetwork(activity))
		{
			CommonUtils.showToast(activity, activity.getString(ResourceMan.getStringId("network_error_notice") ));
			// A missing network is reported with an empty message, and no request is sent.
			callBack.callbackError("");
			return;
		}

		switch(curType)
		{
			case NORMAL_TYPE:
				String username = data.getStringValue("username");
				String password = data.getStringValue("password");

				// An empty name or password ends the call silently: there is no callback, and the
				// user type is not updated.
				if(password.equals("") || username.equals(""))
					return;

				normalLoginAction(activity,username, password,callBack);
				break;
			case ANYNOMOUS_TYPE:
				directLoginAction(activity,callBack);
				break;
			case FACEBOOK_TYPE:
				FacebookWrapper.getInstance().facebookGetAccountInfo(activity, new FacebookWrapper.FBCallback<Integer,Bundle>() {
					@Override
					public void onResult(Integer code, Bundle result) {
						// 1 means the tokens were obtained and 0 means failure; any other code
						// leaves the callback uncalled.
						if (code == 1) {
							String accessToken = result.getString("accessToken");
							String businessToken = result.getString("businessToken");

							facebookLoginAction(activity,accessToken,businessToken, callBack);
						} else if (code == 0) {
							callBack.callbackError("登录失败");
						}
					}
				});

				break;
			default:return;
		}

		// Runs right after the request is started, before any server reply, so the type is
		// recorded even if the login later fails.
		UserInformation.getInstance().setUserType(curType);
	}

	//普通登录
	private synchronized void normalLoginAction(final Activity activity, String username, String password, final NetUtil.DataCallback<JSONObject> callBack){
		// The three login methods are synchronized on the same instance, so only one of them
		// builds a request at a time.
		String timestamp = CommonUtils.getSystemTimeMillis();
		String sign = username + password + gameCode + timestamp + secretKey;
		String encryptionSign = CommonUtils.getMd5EncryptionStr(sign);

		Bundle requestBundle = new Bundle();
		requestBundle.putString("timeStamp", timestamp);
		requestBundle.putString("gameCode", gameCode);
		requestBundle.putString("loginName", username);
		requestBundle.putString("loginPwd", password);
		requestBundle.putString("gameId", gameId);
		requestBundle.putString("sign", encryptionSign);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

		// Plain logins take their third-platform value from the PTCODE config; guest logins use
		// "mac" and Facebook logins "fb".
		UserInformation.getInstance().setThirdPlatform(AtlasGameSDK.reflectSDKConfigValue("PTCODE"));

		DoRequestUtils.doRequest(activity, callBack, new RequestModel(Constant.PHP_SERVER_URL + "login",activity, httpRequestEntity), true);
	}

	//游客登录
	private synchronized void directLoginAction(final Activity activity, final NetUtil.DataCallback<JSONObject> callBack){
		String timestamp = CommonUtils.getSystemTimeMillis();
		String loginId = UserInformation.getInstance().getMAC();
		String gpid=ApplicationPrefUtils.getGoogleAdveriseId( activity );
		// The advertising id is cached in preferences. Only when none is stored is it fetched and
		// saved for later logins.
		if(StringVerifyUtil.isEmpty(gpid)){
			gpid = CommonUtils.getGoogleAdvertisingId(activity);
			ApplicationPrefUtils.setGoogleAdveriseId( activity, gpid );
		}

		// The sign covers the advertising id, not the loginId that is also sent.
		String sign = gpid + gameCode + timestamp + secretKey;
		String encryptionSign = CommonUtils.getMd5EncryptionStr(sign);

		Bundle requestBundle = new Bundle();
		requestBundle.putString("loginId", loginId);
		requestBundle.putString("timeStamp", timestamp);
		requestBundle.putString("gpid", gpid);
		requestBundle.putString("gameCode", gameCode);
		requestBundle.putString("gameId", gameId);
		requestBundle.putString("sign", encryptionSign);
		requestBundle.putString("language",UserInformation.getInstance().getAppLanguage());
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

		UserInformation.getInstance().setThirdPlatform("mac");

		DoRequestUtils.doRequest(activity, callBack, new RequestModel(Constant.PHP_SERVER_URL + "directLogin",activity, httpRequestEntity), true);
	}

	//FACEBOOK登录
	private synchronized void facebookLoginAction(final Activity activity, String accessToken, String businessToken, final NetUtil.DataCallback<JSONObject> callBack){
		String timestamp = CommonUtils.getSystemTimeMillis();
		// This sign starts with the app id and leaves out gameCode, unlike the other requests.
		String sign = appId + accessToken + businessToken + timestamp + secretKey;
		String encryptionSign = CommonUtils.getMd5EncryptionStr(sign);

		Bundle requestBundle = new Bundle();
		requestBundle.putString("accessToken", accessToken);
		requestBundle.putString("appId", appId);
		requestBundle.putString("businessToken", businessToken);
		requestBundle.putString("timeStamp", timestamp);
		requestBundle.putString("gameCode", gameCode);
		requestBundle.putString("gameId", gameId);
		requestBundle.putString("sign", encryptionSign);
		requestBundle.putString("language",UserInformation.getInstance().getAppLanguage());
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

		UserInformation.getInstance().setThirdPlatform("fb");

		DoRequestUtils.doRequest(activity, callBack, new RequestModel(Constant.PHP_SERVER_URL + "facebook",activity, httpRequestEntity), true);
	}
}
