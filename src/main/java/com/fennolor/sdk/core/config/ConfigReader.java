package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel config shipped in assets: the channel class and its init, login and pay params,
 * each object handed to the channel's own reader.
 */
public abstract class ConfigReader {
    private static final String TAG = ConfigReader.class.getName();
    public static final String CONFIG_FILE = "channel_config.json";

    private Map<String, Param> initParams;
    private Map<String, Param> loginParams;
    private Map<String, Param> payParams;

    /**
     * load runs inside this constructor, before a subclass's constructor body and field
     * initializers. The channel readers can therefore rely only on the passed object and on static
     * state.
     */
    public ConfigReader(Context context) {
        load(readConfig(context));
    }

    /** The whole config file; an unreadable file gives an empty object. */
    public static JSONObject readConfig(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            // The "\A" delimiter makes the whole stream one token. An empty file gives "", which
            // JSONObject rejects, so the empty object is returned.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return new JSONObject(text);
        } catch (Exception e) {
            LogUtil.e(TAG, "read " + CONFIG_FILE + " failed: " + e);
            return new JSONObject();
        }
    }

    /** A part whose reader throws is left empty, and so are the parts after it. */
    void load(JSONObject config) {
        // Empty maps are set first, so the getters never return null even when a reader throws.
        initParams = new HashMap<String, Param>();
        loginParams = new HashMap<String, Param>();
        payParams = new HashMap<String, Param>();
        try {
            initParams = readChannelInitParams(part(config, "init"));
            loginParams = readChannelLoginParams(part(config, "login"));
            payParams = readChannelPayParams(part(config, "pay"));
        } catch (JSONException e) {
            LogUtil.e(TAG, "channel config: " + e.getMessage());
        }
    }

    private static JSONObject part(JSONObject config, String name) {
        JSONObject part = config.optJSONObject(name);
        // A missing or non-object part becomes an empty object, so every reader gets a non-null
        // argument.
        return part != null ? part : new JSONObject();
    }

    public Map<String, Param> getInitParams() {
        return initParams;
    }

    public Map<String, Param> getLoginParams() {
        return loginParams;
    }

    public Map<String, Param> getPayParams() {
        return payParams;
    }

    protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}
