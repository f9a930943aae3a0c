/*
 * Common part of every channel SDK. Each request stores its callback and calls the channel's
 * matching abstract method; the channel later calls initSucceed, loginFailed and the like, which
 * answer that stored callback with code 1 or 0. init passes through the splash and reads the init
 * params before initImpl. pay first builds a common order id and a JSON order message. The
 * lifecycle and key hooks do nothing but answer success at once.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.core.util.SplashLogo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template of a channel SDK: the public calls do the common part and run the channel's *Impl; the
 * channel reports back through the *Succeed/*Failed calls, which answer whoever asked.
 */
public abstract class SDKBase {
    private static final String TAG = SDKBase.class.getName();

    public enum UserInfoType {
        CREATE_ROLE, ENTER_GAME, LEVEL_UP
    }

    /** The channel user of the current login. */
    public static class Account {
        private String userId;
        private String token;
        private String extInfo;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }
    }

    private Activity activity;
    private Map<String, Param> initConfig = new HashMap<String, Param>();
    /**
     * Final and shared: callers read the same object that the setters change, so values from an
     * earlier login stay until they are overwritten.
     */
    private final Account account = new Account();
    private String commonOrderId;
    private String commonOrderMsg;

    /** The splash that has finished in this process. */
    private static SplashLogo shownSplash;

    /**
     * There is one slot per operation. A second request of the same kind made before the first
     * answers replaces the callback, so only the later caller hears the result.
     */
    private SDKInterface.CompleteCallBack initCallBack;
    private SDKInterface.CompleteCallBack loginCallBack;
    private SDKInterface.CompleteCallBack logoutCallBack;
    private SDKInterface.CompleteCallBack payCallBack;

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract String getVersion();

    public abstract String getChannelAppid();

    protected abstract void setLogoImage();

    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doLogoutImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    /**
     * Shows the channel's splash first; the config is read and initImpl runs when it is done. The
     * splash shows once per process, so a later init starts at once.
     */
    public void init(Activity activity, SDKInterface.CompleteCallBack callBack) {
        this.activity = activity;
        this.initCallBack = callBack;
        LogUtil.i(TAG, getChannelName() + " " + getVersion() + " init");
        final SplashLogo splash = SplashLogo.getInstance();
        // shownSplash is static, so a later SDKBase in the same process that gets the same
        // SplashLogo object from getInstance skips straight to start.
        if (splash == shownSplash) {
            start();
            return;
        }
        splash.setActivity(activity);
        setLogoImage();
        splash.show(new SplashLogo.SplashCallback() {
            @Override
            public void onFinished() {
                // Recorded only once the splash has finished, not when it starts showing.
                shownSplash = splash;
                start();
            }
        });
    }

    private void start() {
        // The reader is asked only now, after the splash. Until then getInitConfig returns the
        // empty map the field starts with.
        initConfig = getConfigReader().getInitParams();
        initImpl();
    }

    public void login(SDKInterface.CompleteCallBack callBack) {
        loginCallBack = callBack;
        doLoginImpl();
    }

    public void logout(SDKInterface.CompleteCallBack callBack) {
        logoutCallBack = callBack;
        doLogoutImpl();
    }

    /** Makes the common order for this pay, then runs the channel's pay. */
    public void pay(OrderParams orderParams, SDKInterface.CompleteCallBack callBack) {
        payCallBack = callBack;
        // The id is the channel id, an underscore, then milliseconds: channel 12 paying at 1234 ms
        // gives "12_1234".
        commonOrderId = getChannelId() + "_" + System.currentTimeMillis();
        JSONObject msg = new JSONObject();
        try {
            msg.put("orderId", commonOrderId);
            msg.put("productId", orderParams.getProductId());
            msg.put("roleId", orderParams.getRoleId());
            msg.put("serverId", orderParams.getServerId());
            msg.put("ext", orderParams.getExt());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
        // Kept until the next pay, for the channel to read through getCommonOrderMsg. A failed put
        // above only leaves fields out, and the pay still runs.
        commonOrderMsg = msg.toString();
        doPayImpl(orderParams);
    }

    public Activity getActivity() {
        return activity;
    }

    public Map<String, Param> getInitConfig() {
        return initConfig;
    }

    public Account getAccount() {
        return account;
    }

    public String getCommonOrderId() {
        return commonOrderId;
    }

    public String getCommonOrderMsg() {
        return commonOrderMsg;
    }

    protected void initSucceed(String msg) {
        complete(initCallBack, 1, msg);
    }

    protected void loginSucceed(String msg) {
        complete(loginCallBack, 1, msg);
    }

    protected void loginFailed(String msg) {
        complete(loginCallBack, 0, msg);
    }

    protected void logoutSucceed() {
        complete(logoutCallBack, 1, "");
    }

    protected void paySucceed(String msg) {
        complete(payCallBack, 1, msg);
    }

    protected void payFailed(String msg) {
        complete(payCallBack, 0, msg);
    }

    /**
     * A null callback is allowed. Requests made with null, such as CInterface's lifecycle and
     * submitUserInfo calls, are answered silently.
     */
    private static void complete(SDKInterface.CompleteCallBack callBack, int code, String msg) {
        if (callBack != null) {
            callBack.onComplete(code, msg);
        }
    }

    public void submitUserInfo(UserInfoType userInfoType, UserInfo userInfo,
                               SDKInterface.CompleteCallBack completeCallBack) {
        LogUtil.i(TAG, "submitUserInfo " + userInfoType + ": " + userInfo);
        // The base only logs the role, using UserInfo.toString, and answers success.
        complete(completeCallBack, 1, "");
    }

    public String customAction(String functionName, HashMap<String, String> param,
                               SDKInterface.CustomActionCallBack customActionCallback) {
        // Returns empty text and never calls its callback.
        return "";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onCreate(Bundle savedInstanceState, SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
        // Returns false, which by Android's onKeyDown convention means the key was not consumed.
        return false;
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onPause(SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onRestart(SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onResume(SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onStart(SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onStop(SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }

    public void onDestroy(SDKInterface.CompleteCallBack callBack) {
        complete(callBack, 1, "");
    }
}
