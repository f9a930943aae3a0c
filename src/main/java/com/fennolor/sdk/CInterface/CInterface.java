/*
 * Bridges the Unity engine and one channel SDK. init loads the SDKBase subclass named in the
 * channel config. Each engine call is handed to that SDK with a callback that turns its answer
 * into a JSON string {code, msg, ...}, sent to the matching On*Result method. The static lifecycle
 * forwarders reach the SDK through currentCInterface, so they need an instance built and init
 * called first. They pass no callback, so nothing from them goes back to the engine.
 */
package com.fennolor.sdk.CInterface;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's door to the channel SDK: creates the channel named in the channel config, forwards
 * the activity's lifecycle to it and sends its results to the engine object "CInterface".
 */
public class CInterface {
    private static final String TAG = CInterface.class.getName();
    private static final String ENGINE_OBJECT = "CInterface";

    public static CInterface currentCInterface = null;
    private static boolean debug = false;

    private final Activity activity;
    private SDKBase sdk;

    public CInterface(Activity activity) {
        this.activity = activity;
        currentCInterface = this;
    }

    public static void SetDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public SDKBase getSDK() {
        return sdk;
    }

    /** Creates the channel class named by "channel" in the channel config and starts it. */
    public void init(int flag, String param) {
        LogUtil.i(TAG, "init " + flag + " " + param);
        // optString gives "" for a missing key or an empty config; Class.forName then fails, and
        // the catch below turns that into a RuntimeException.
        String channelClass = ConfigReader.readConfig(activity).optString("channel");
        try {
            // The class needs a public no-argument constructor; a class that isn't an SDKBase
            // fails the cast and ends in the same catch.
            sdk = (SDKBase) Class.forName(channelClass).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(channelClass + "   new failed", e);
        }
        // The answer can arrive after the channel's splash has finished, so the channel id, name
        // and app id are read only then.
        sdk.init(activity, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete(int code, String msg) {
                send("OnInitResult", code, msg, "channelId", sdk.getChannelId(),
                        "channelName", sdk.getChannelName(), "appId", sdk.getChannelAppid());
            }
        });
    }

    public void login() {
        sdk.login(new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete(int code, String msg) {
                // The Account is read when the answer arrives, not when login is asked for.
                SDKBase.Account account = sdk.getAccount();
                send("OnLoginResult", code, msg, "userId", account.getUserId(),
                        "token", account.getToken(), "ext", account.getExtInfo());
            }
        });
    }

    public void logout() {
        sdk.logout(new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete(int code, String msg) {
                send("OnLogoutResult", code, msg);
            }
        });
    }

    public void pay(String roleId, String roleName, String lv, int serverId, String productId, String ext) {
        sdk.pay(new OrderParams(roleId, roleName, lv, serverId, productId, ext),
                new SDKInterface.CompleteCallBack() {
                    @Override
                    public void onComplete(int code, String msg) {
                        // The id belongs to the latest pay request, since SDKBase.pay replaces it
                        // on each call.
                        send("OnPayResult", code, msg, "orderId", sdk.getCommonOrderId());
                    }
                });
    }

    public void submitUserInfo(String type, String roleId, String roleName, String lv, int serverId) {
        // valueOf needs an exact constant name such as "ENTER_GAME"; any other text throws
        // IllegalArgumentException.
        sdk.submitUserInfo(SDKBase.UserInfoType.valueOf(type), new UserInfo(roleId, roleName, lv, serverId), null);
    }

    public String customAction(String functionName, HashMap<String, String> param) {
        return sdk.customAction(functionName, param, null);
    }

    /** Sends {code, msg, key1: value1, ...} to the engine. */
    private static void send(String method, int code, String msg, Object... extras) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // Extras are read two at a time, so ("orderId", "12_1234") adds orderId. The i + 1
            // bound drops a trailing key that has no value, and a key that isn't a String fails
            // the cast.
            for (int i = 0; i + 1 < extras.length; i += 2) {
                json.put((String) extras[i], extras[i + 1]);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
        UnityPlayer.UnitySendMessage(ENGINE_OBJECT, method, json.toString());
    }

    public static void onRestart() {
        currentCInterface.sdk.onRestart(null);
    }

    public static void onResume() {
        currentCInterface.sdk.onResume(null);
    }

    public static void onPause() {
        currentCInterface.sdk.onPause(null);
    }

    public static void onStop() {
        currentCInterface.sdk.onStop(null);
    }

    public static void onDestroy() {
        currentCInterface.sdk.onDestroy(null);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        currentCInterface.sdk.onActivityResult(requestCode, resultCode, data, null);
    }
}
