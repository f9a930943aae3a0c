/*
 * Adapts the AtlasGameSDKApi channel library to the SDKBase framework. The init, login, logout and
 * pay hooks each start the matching library call, and each turns the library's callback result
 * into the base class's succeed or failed report. Activity lifecycle events go to super first and
 * are then forwarded to the library. The library instance is created only in initImpl and is used
 * elsewhere without a null check, so initImpl must run before any login, pay, lifecycle or custom
 * action call.
 */
package com.fennolor.unisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qualevel.gamesdk.AtlasGameSDKApi;
import com.qualevel.gamesdk.callback.InitCallback;
import com.qualevel.gamesdk.callback.LoginCallback;
import com.qualevel.gamesdk.callback.LogoutCallback;
import com.qualevel.gamesdk.callback.PurchaseCallback;
import com.qualevel.gamesdk.callback.UserCenterCallback;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UJoy37SDK extends SDKBase {

    private static final String TAG = UJoy37SDK.class.getName();

    /**
     * channel name and id
     */
    private static final int CHANNEL_ID = 533;
    private static final String CHANNEL_NAME = "UJoy37";

    private static final String VERSION = "0.0.1";

    /**
     * Assigned in initImpl and shared by every other method; it is null until initImpl has run.
     */
    private AtlasGameSDKApi atlasGameSDKApi = null;

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected String getVersion() {
        return VERSION;
    }

    @Override
    public String getChannelAppid() {
        // Uses the "appId" param put there by UJoy37ConfigReader; a config without it throws here.
        return getInitConfig().get("appId").getStringValue();
    }

    @Override
    protected void setLogoImage() {
    }

    @Override
    protected ConfigReader getConfigReader() {
        // A new reader is built on each call, using the current activity as its context.
        return new UJoy37ConfigReader(getActivity());
    }

    @Override
    protected void initImpl() {
        LogUtil.d(TAG, "sdk init");
        atlasGameSDKApi = new AtlasGameSDKApi(AtlasGameSDKApi.PLATFORM.RENLANIA);
        atlasGameSDKApi.sqSDKInit(getActivity(), new InitCallback() {

            // The init callback only logs the values the library returns; its resultCode is not
            // checked.
            @Override
            public void onResult(int resultCode, Map<String, String> map) {
                String bundle = map.get("bundle");
                String gid = map.get("gid");
                String pid = map.get("pid");
                String ptCode = map.get("ptCode");
                String device = map.get("device");
                LogUtil.d(
                        TAG,
                        "----------sqSDKInit-------------" + bundle + "  :"
                                + gid + "  :" + pid + " :" + ptCode + " :"
                                + device);
            }
        });
        // Success is reported as soon as the init call has been made, without waiting for the
        // callback above. The library's onCreate is forwarded here, not from this class's onCreate
        // override.
        initSucceed("sdk init success info");
        if (atlasGameSDKApi != null)
            atlasGameSDKApi.onCreate(getActivity());
    }

    /**
     * Maps the library's login result onto the shared account. userId is stored as is, and the
     * token is sign and timeStamp joined by a dollar sign; both values are stored again as a JSON
     * extra. For example, sign "abc" and timeStamp "1000" give the token "abc$1000" and an extInfo
     * holding timestamp "1000" and sign "abc".
     */
    private void loginSuccess(Map<String, String> params) {
        String userId = params.get("userId");
        String sign = params.get("sign");
        String timeStamp = params.get("timeStamp");
        String dev = params.get("dev");
        String gameCode = params.get("gameCode");
        String channelId = params.get("channelId");
        // The log message leaves out sign, and userType is printed with no value.
        String message = "userType:    \nuserId:" + userId
                + "    \ntimeStamp:" + timeStamp + "    \ndev:" + dev
                + "    \ngameCode:" + gameCode + "    \nchannelId:" + channelId;
        LogUtil.i(TAG, message);
        getAccount().setUserId(userId);
        getAccount().setToken(sign + "$" + timeStamp);
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("timestamp", timeStamp);
            extraJson.put("sign", sign);
        } catch (JSONException e) {
            // A JSONException is only logged, and extInfo is still set from whatever entries were
            // put before it.
            LogUtil.d("exception", e.toString());
        }
        getAccount().setExtInfo(extraJson.toString());
        loginSucceed("login success info");
    }

    @Override
    protected void doLoginImpl() {
        LogUtil.d(TAG, "user login");
        atlasGameSDKApi.sqSDKAutoLogin(getActivity(), new LoginCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> map) {
                // Only result code 1 counts as success; any other code is a failure.
                if (1 == resultCode) {
                    loginSuccess(map);
                } else {
                    // The library's msg entry becomes the failure reason; it is null when the map
                    // has no msg.
                    loginFailed(map.get("msg"));
                }
            }
        });
    }

    @Override
    protected void doLogoutImpl() {
        LogUtil.d(TAG, "user logout");
        atlasGameSDKApi.sqSDKLogout(getActivity(), new LogoutCallback() {

            @Override
            public void onFinished() {
                LogUtil.i(TAG, "退出登录完成");
                logoutSucceed();
            }
        });
    }

    @Override
    protected void doPayImpl(OrderParams _orderParams) {
        LogUtil.d(TAG, "doPayImpl begin");
        LogUtil.d(TAG, "commonOrderId: " + getCommonOrderId()
                + ", commonOrderMsg: " + getCommonOrderMsg());
        // serverId is converted to a String, and the framework's common order id is passed as the
        // channel order id. The order's ext string is passed through unchanged.
        atlasGameSDKApi.sqSDKInAppPurchase(getActivity(),
                _orderParams.getRoleId(), _orderParams.getRoleName(),
                _orderParams.getLv(), String.valueOf(_orderParams.getServerId()),
                _orderParams.getProductId(), getCommonOrderId(),
                _orderParams.getExt(), new PurchaseCallback() {

                    @Override
                    public void onResult(int stateCode, Map<String, String> map) {
                        // State code 1 is success. Any other code fails the payment with the
                        // library msg prefixed; for example, msg "cancel" gives "message: cancel".
                        if (1 == stateCode) {
                            LogUtil.i(TAG, "productId: " + map.get("productId"));
                            paySucceed("pay success info");
                        } else {
                            String messageStr = "message: " + map.get("msg");
                            LogUtil.i(TAG, messageStr);
                            payFailed(messageStr);
                        }
                    }
                });
        LogUtil.d(TAG, "doPayImpl end");
    }

    @Override
    public void submitUserInfo(UserInfoType userInfoType, UserInfo userInfo,
                               SDKInterface.CompleteCallBack completeCallBack) {
        // Only delegates to super; user info is not sent to the channel library.
        super.submitUserInfo(userInfoType, userInfo, completeCallBack);
    }

    @Override
    public void onActivityResult(int _requestCode, int _resultCode,
                                 Intent _data, SDKInterface.CompleteCallBack _callBack) {
        super.onActivityResult(_requestCode, _resultCode, _data, _callBack);
        // super runs first, then the library receives the same result along with the current
        // activity.
        atlasGameSDKApi.onActivityResult(getActivity(), _requestCode,
                _resultCode, _data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, SDKInterface.CompleteCallBack _callBack) {
        // The library's onCreate is not called here, because initImpl calls it once the library
        // instance exists.
        super.onCreate(savedInstanceState, _callBack);
    }

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event,
                             SDKInterface.CompleteCallBack _callBack) {
        // Returning false for the back key skips the base handling and leaves the event unhandled.
        if (_keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(_keyCode, _event, _callBack);
    }

    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack _callBack) {
        super.onNewIntent(intent, _callBack);
    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack _callBack) {
        // This lifecycle override and the ones below share one order: super runs first, then the
        // library gets the same event with the current activity.
        super.onPause(_callBack);
        atlasGameSDKApi.onPause(getActivity());
    }

    @Override
    public void onRestart(SDKInterface.CompleteCallBack _callBack) {
        super.onRestart(_callBack);
        atlasGameSDKApi.onRestart(getActivity());
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack _callBack) {
        super.onResume(_callBack);
        atlasGameSDKApi.onResume(getActivity());
    }

    @Override
    public void onStart(SDKInterface.CompleteCallBack _callBack) {
        super.onStart(_callBack);
        atlasGameSDKApi.onStart(getActivity());
    }

    @Override
    public void onStop(SDKInterface.CompleteCallBack _callBack) {
        super.onStop(_callBack);
        atlasGameSDKApi.onStop(getActivity());
    }

    @Override
    public void onDestroy(SDKInterface.CompleteCallBack _completeCallBack) {
        super.onDestroy(_completeCallBack);
        atlasGameSDKApi.onDestroy(getActivity());
    }

    private void showUserCenter() {
        // The view callbacks only log, and nothing is reported back to the caller.
        atlasGameSDKApi.sqSDKPresentUserCenterView(getActivity(),
                new UserCenterCallback() {

                    @Override
                    public void onViewShow() {
                        LogUtil.i(TAG, "userCenter: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        LogUtil.i(TAG, "userCenter: onViewDismiss");
                    }
                });
    }

    @Override
    public String customAction(String functionName,
                               HashMap<String, String> param,
                               SDKInterface.CustomActionCallBack customActionCallback) {

        // Unknown function names do nothing, and a null functionName throws NullPointerException.
        // The custom action callback is never invoked, and the return is always an empty string.
        if (functionName.equals("userCenter")) {
            showUserCenter();
        } else if (functionName.equals("onlineAnnounce")) {
            // serverId is read from the param map and is null when absent.
            atlasGameSDKApi.sqSDKReportServerCode(getActivity(),
                    param.get("serverId"));
        } else if (functionName.equals("reportFacebookEvent")) {
            // param2 is parsed with Double.valueOf, so a missing value throws NullPointerException
            // and a non-numeric one throws NumberFormatException out of customAction. param1 and
            // param3 pass through as strings.
            atlasGameSDKApi.sqSDKReportFacebookEvent(getActivity(),
                    param.get("param1"), Double.valueOf(param.get("param2")), param.get("param3"));
        }
        return "";
    }
}
