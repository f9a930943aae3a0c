/*
 * Builds signed requests to the game server for server selection, payment status, bind status and
 * forced-update checks. getInstance lazily copies SDKConfig values and AtlasGameSDK.PACKAGENAME
 * into static fields once, and every request method reads those fields, so the static methods call
 * getInstance first. Each request puts its parameters in a Bundle, wraps it in HttpRequestEntity
 * and RequestModel, and passes it to DoRequestUtils.doRequest with a callback. Signatures hash
 * concatenated values that include a millisecond timestamp through
 * CommonUtils.getMd5EncryptionStr.
 */
package com.qualevel.gamesdk.function;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.HttpRequestEntity;
import com.qualevel.gamesdk.data.RequestModel;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.net.DoRequestUtils;
import com.qualevel.gamesdk.net.NetUtil;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;

import org.json.JSONObject;

public class BussinessCallsUtils{

	public static final String TAG = BussinessCallsUtils.class.getSimpleName();
	private static volatile BussinessCallsUtils instance = null;
	private static String appId = null;
	private static String secretKey = null;
	private static String gameCode = null;
	private static String gameId = null;
	private static String packageName = null;
	/**
	 * Fixed platform name that goes into the version-check signature.
	 */
	private static String devicePlate = "android";
	
	private BussinessCallsUtils() {
		
	}
	/**
	 * 单例模式
	 * @return 此类对象
	 */
	public static BussinessCallsUtils getInstance(){
		// Fields are assigned before instance, inside the lock, so a thread that sees a non-null
		// volatile instance also sees the config values.
		if (instance == null) {
			synchronized (BussinessCallsUtils.class) {
				if (instance == null) {
					appId= AtlasGameSDK.reflectSDKConfigValue("FACEBOOK_APP_ID");
					secretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
					gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
					gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
					// Copied only once. If this first runs before
					// AtlasGameSDK.initialSDKConfiguration, packageName stays null for the rest of
					// the process.
					packageName = AtlasGameSDK.PACKAGENAME;
					instance = new BussinessCallsUtils();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 发送选服接口
	 * @param activity
	 * @param codeNum
	 */
	public void doSendSelectSever(final Activity activity, int codeNum){
		
		// Example: codeNum 101 is sent, stored and kept as the server id "101".
		final String serverCode = String.valueOf(codeNum);
		final String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
		final String timestamp = CommonUtils.getSystemTimeMillis();
		// Stored locally before the request is made, so the server code is kept even if the
		// request fails.
		ApplicationPrefUtils.setServerCode(activity, serverCode);  //存储服务器码 
		UserInformation.getInstance().setServerId(serverCode);     //存储服务器id -- 此为code值
		// Signature input is loginAccount, gameCode and timestamp joined with no separators; for
		// example "acc", "G1" and "1700" give "accG11700". Before login the account part is "".
		String sign = loginAccount + gameCode + timestamp;
		String signStr = CommonUtils.getMd5EncryptionStr(sign);
		Bundle params = new Bundle();
		params.putString("gameId", gameId);
		params.putString("gameCode", gameCode);
		params.putString("timeStamp", timestamp);
		params.putString("sign", signStr);
		params.putString("gameServerId", serverCode);
		params.putString("loginName", loginAccount);
		
		HttpRequestEntity entity = new HttpRequestEntity(params);
		NetUtil.DataCallback<JSONObject> callback = new NetUtil.DataCallback<JSONObject>() {
			
			@Override
			public void callbackSuccess(JSONObject receiveData) {
				// The outcome is only logged; the caller is not notified.
				if(receiveData.optInt("result") == 1){
					// enter game success!
					Log.i(TAG, "Enter Server Success!");
				}else{
					Log.w(TAG, "doSendSelectSever msg:" + receiveData.optString("msg"));
					
				}
			}

			@Override
			public void callbackError(String errorMsg) {
				Log.w(TAG, "doSendSelectSever callbackError:" + errorMsg);
			}

		};
		DoRequestUtils.doRequest(activity,callback, new RequestModel(Constant.PHP_SERVER_URL + "addServer", activity, entity),false);
		
	}
	/**
	 * 查询第三方支付开启状态
	 */
	public void doGetThirdPaymentStatus(Activity activity,String roleLevel,NetUtil.DataCallback<JSONObject> callback){
		// No signature here: only the ids, the timestamp and the role level are sent.
		final String timestamp = CommonUtils.getSystemTimeMillis();
		Bundle params = new Bundle();
		params.putString("gameId", gameId);
		params.putString("gameCode", gameCode);
		params.putString("timeStamp", timestamp);
		params.putString("roleLevel", roleLevel);
		HttpRequestEntity entity = new HttpRequestEntity(params);
		DoRequestUtils.doRequest(activity, callback, new RequestModel(Constant.PHP_STORE_URL + "ismobileopen", activity, entity),true);
	}
	/**
	 * 检查用户绑定状态
	 */
	public static void getUserBindStatus(Activity activity, NetUtil.DataCallback<JSONObject> callback){
		getInstance(); // reads the config into the fields below
		String timestamp = CommonUtils.getSystemTimeMillis();
		String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
		// Unlike the server-select signature, this one appends secretKey after the timestamp.
		String str = loginAccount + gameCode + timestamp + secretKey;
		String signStr = CommonUtils.getMd5EncryptionStr(str);
		Bundle params = new Bundle();
		params.putString("gameId", gameId);
		params.putString("gameCode", gameCode);
		params.putString("timeStamp", timestamp);
		params.putString("sign", signStr);
		params.putString("loginName", loginAccount);
		HttpRequestEntity entity = new HttpRequestEntity(params);
		DoRequestUtils.doRequest(activity, callback, new RequestModel(Constant.PHP_SERVER_URL + "check_bind", activity, entity),false);
	}
	
	public static void getGameVersionUpdateStatus(Activity context,NetUtil.DataCallback<JSONObject> callback){
		getInstance(); // reads the config into the fields below

		// To Check whether the current game version requires coercion to upgrade
		String packageVersionCode = CommonUtils.getVersionCode(context);
		String timeStamp = CommonUtils.getSystemTimeMillis();
		// param
		String sign = packageName + devicePlate + gameId + timeStamp + packageVersionCode + secretKey;   //md5(packages + devicePlate+gameid+ timeStamp+packageVersion+secretKey)
		String signStr = CommonUtils.getMd5EncryptionStr(sign);
		Bundle params = new Bundle();
		params.putString("timeStamp", timeStamp);
		params.putString("gameId",gameId);
		params.putString("packageName", packageName);
		params.putString("packageVersion", packageVersionCode);
		params.putString("sign", signStr);
		HttpRequestEntity entity = new HttpRequestEntity(params);
	
		// Sent to the fixed CHECK_VERSION address rather than to a path appended to a base URL.
		DoRequestUtils.doRequest(context, callback, new RequestModel(Constant.CHECK_VERSION, context, entity),false);
	}
}
