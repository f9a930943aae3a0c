/*
 * Turns the channel section of a JSON config into Param maps by overriding the init, login and pay
 * read hooks of ConfigReader. Reading the init object also copies appId and appKey into static
 * fields, so other code can get them without the map. Those statics hold whatever the most recent
 * init read stored.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UJoy37ConfigReader extends ConfigReader {

    public static boolean showPayHistory = true;
    public static boolean showChangeAccoutBt = false;

    public static String CHANNEL_APPID;
    public static String CHANNEL_APPKEY;
    public static boolean DEBUG_MODEL = false;

    public UJoy37ConfigReader(Context context) {
        super(context);
    }

    @Override
    protected Map<String, Param> readChannelInitParams(
            JSONObject paramInfo) throws JSONException {

        // getString throws JSONException when appId or appKey is missing, so a config lacking
        // either fails the whole init read. Note that the map key is appId while the Param name is
        // channel_appId.
        Map<String, Param> initParams = new HashMap<String, Param>();

        String param = "";

        param = paramInfo.getString("appId");
        Param appId = new Param("channel_appId", param, true);
        initParams.put("appId", appId);
        CHANNEL_APPID = param;

        param = paramInfo.getString("appKey");
        Param appKey = new Param("channel_appKey", param, true);
        initParams.put("appKey", appKey);
        CHANNEL_APPKEY = param;

        return initParams;
    }

    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject paramInfo)
            throws JSONException {
        Map<String, Param> loginParams = new HashMap<String, Param>();
        // Every key of the object is copied under its own name, with its value read through
        // getString. An empty object gives an empty map.
        Iterator<String> keys = paramInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            loginParams.put(key,
                    new Param(key, paramInfo.getString(key), true));
        }

        return loginParams;
    }

    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject paramInfo)
            throws JSONException {
        Map<String, Param> payParams = new HashMap<String, Param>();
        // Same key-for-key copy as the login reader, applied to the pay object.
        Iterator<String> keys = paramInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            payParams.put(key,
                    new Param(key, paramInfo.getString(key), true));
        }
        return payParams;
    }
}
