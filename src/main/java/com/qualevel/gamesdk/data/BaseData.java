/*
 * Collects request parameters in a string-keyed map. The constructor seeds device, app and locale
 * defaults from CommonUtils and the UserInformation singleton. It then overlays each top-level
 * field of a JSON string, which subclasses build with createJson, so their fields win over the
 * defaults. toString and getBytes render the map as JSON, and getVolleyRequestMap flattens it to
 * string values. getPath joins the directory and file name stored by setPath, which must be called
 * first, and addBaseParams writes a similar default set into a caller's string map.
 */
package com.qualevel.gamesdk.data;

import android.text.TextUtils;

import com.qualevel.gamesdk.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseData extends HashMap<String, Object> implements
        Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Key names for request fields; subclasses pass these to createJson so their values land on
     * the same entries the constructor seeds.
     */
    public static final String TIMESTAMP = "timeStamp";
    public static final String LOGINNAME = "loginName";
    public static final String LOGINPWD = "loginPwd";
    public static final String LOGINID = "loginId";

    public static final String USERID = "userId";

    public static final String CHANNELID = "channelId";
    public static final String SIGN = "sign";

    public static final String PTCODE = "ptCode";
    public static final String GAMEID = "gameId";
    public static final String SDKVERSION = "sdkVersion";
    public static final String ANDROIDID = "androidid";
    public static final String IMEI = "imei";
    public static final String IP = "ip";
    public static final String REFERER = "referer";
    public static final String GPID = "gpid";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String NETTYPE = "netType";
    public static final String MAC = "mac";
    public static final String PACKAGENAME = "packageName";
    public static final String OSVERSION = "osVersion";
    public static final String DATA = "data";
    public static final String EMAIL = "email";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String GAMECODE = "gameCode";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String GAMESERVERID = "gameServerId";
    public static final String PACKAGEVERSION = "packageVersion";
    public static final String ROLELEVEL = "roleLevel";
    public static final String APPS = "apps";
    public static final String UEANDROIDID = "ueAndroidId";
    public static final String PHONEMODEL = "phoneModel";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String ADVERTISER = "advertiser";
    public static final String PushToken = "token";
    public static final String SCID = "scid";
    public static final String SUBID = "subId";
    public static final String CUSTOMUSERID = "customUserId";

    /**
     * Both stay null until setPath runs, and only getPath reads them.
     */
    private String path;
    private String fileName;

    /**
     * Defaults go in first so any key also present in data replaces them; for example, data
     * {"channelId":"web"} overrides the empty channelId. If data is not valid JSON, the error is
     * logged and only the defaults remain.
     */
    public BaseData(String data) {
        super();
        put(LANGUAGE, CommonUtils.getSystemLanguage());
        put(COUNTRY, CommonUtils.getSystemCountry());
        put(OSVERSION, CommonUtils.getOSVersion());
        put(SDKVERSION, "3.0");
        put(PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
        put(PTCODE, UserInformation.getInstance().getPtcode());
        put(DEVICEPLATE, CommonUtils.getDevicePlate());
        put(ADVERTISER, UserInformation.getInstance().getAdvertiser());
        put(PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
        // channelId, referer, gameServerId, scid and subId start empty here, whereas addBaseParams
        // sets channelId to googlePlay and gameServerId from UserInformation.getServerId.
        put(CHANNELID, "");
        put(PHONEMODEL, UserInformation.getInstance().getDeviceType());
        put(ANDROIDID, UserInformation.getInstance().getDeviceID());
        put(UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
        put(GPID, UserInformation.getInstance().getGpid());
        put(IMEI, UserInformation.getInstance().getIMEI());
        put(NETTYPE, UserInformation.getInstance().getNetType());
        put(MAC, UserInformation.getInstance().getMAC());
        put(GAMECODE, UserInformation.getInstance().getGameCode());
        put(APPS, UserInformation.getInstance().getApps());
        put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        put(REFERER, "");
        put(ROLELEVEL, "100");
        put(GAMEID, UserInformation.getInstance().getGameId());
        put(GAMESERVERID, "");
        put(PACKAGENAME, UserInformation.getInstance().getPackageName());
        put(SCID, "");
        put(SUBID, "");

        try {
            JSONObject json = new JSONObject(data);
            // names() returns null for an empty object such as "{}": nothing to copy.
            final JSONArray array = json.names();
            final int count = array == null ? 0 : array.length();
            for (int i = 0; i < count; i++) {
                String name = array.get(i).toString();
                // opt keeps the parsed type: numbers stay numeric, nested objects stay JSONObject
                // or JSONArray, and a JSON null arrives as JSONObject.NULL.
                put(name, json.opt(name));
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the constructor still completes with the
            // defaults alone.
            e.printStackTrace();
        }

    }

    protected void setPath(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }


    /**
     * Turns alternating key/value arguments into JSON text; for example, createJson("a", 1, "b",
     * "x") gives {"a":1,"b":"x"}. An odd argument count adds nothing and yields {}. A null key
     * becomes the text null via String.valueOf, and putOpt skips pairs whose value is null.
     */
    protected static String createJson(Object... args) {
        final int len = args.length;
        JSONObject json = new JSONObject();
        if (len % 2 == 0) {
            try {
                for (int i = 0; i < len / 2; i++) {
                    json.putOpt(String.valueOf(args[2 * i]), args[2 * i + 1]);
                }
            } catch (JSONException e) {
                // The failure is only logged, and pairs added before the failing one remain in the
                // result.
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    /**
     * Renders every entry into one JSON object, with key order following the HashMap rather than
     * insertion order.
     */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        JSONObject json = new JSONObject();
        Iterator<Entry<String, Object>> it = entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // org.json leaves out a key whose value is null, so such entries are absent from
                // the text. An entry that put rejects, such as a NaN double, is logged and skipped
                // while the rest are still written.
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public byte[] getBytes() {
        // toString returns at least {}, so this yields that JSON text encoded in the platform
        // default charset.
        String json = toString();
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes();
        }
        return null;
    }

    public String getPath() {
        // Plain concatenation with no separator inserted, so path must end with its own separator;
        // the file name is replaced by CommonUtils.getMd5EncryptionStr of it.
        return path + CommonUtils.getMd5EncryptionStr(fileName);
    }

    /**
     * Builds a new map on each call and turns every value into String.valueOf(value): a null
     * becomes the text null, a Boolean becomes true or false, and a nested JSONObject becomes its
     * JSON text.
     */
    public Map<String, String> getVolleyRequestMap() {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<Entry<String, Object>> it = entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            map.put(key, String.valueOf(value));
        }
        return map;
    }

    /**
     * Overwrites any values the caller's map already holds under these keys, so call it before
     * adding request-specific fields that share a key.
     */
    public static void addBaseParams(Map<String, String> params) {
        params.put(LANGUAGE, CommonUtils.getSystemLanguage());
        params.put(COUNTRY, CommonUtils.getSystemCountry());
        params.put(OSVERSION, CommonUtils.getOSVersion());
        params.put(SDKVERSION, "3.0");
        params.put(PACKAGEVERSION, UserInformation.getInstance()
                .getVersionCode());
        params.put(PTCODE, UserInformation.getInstance().getPtcode());
        params.put(DEVICEPLATE, CommonUtils.getDevicePlate());
        params.put(ADVERTISER, UserInformation.getInstance().getAdvertiser());
        params.put(PUBLISHPLATFORM, UserInformation.getInstance()
                .getPublishPlatform());
        params.put(CHANNELID, "googlePlay");
        params.put(PHONEMODEL, UserInformation.getInstance().getDeviceType());
        params.put(ANDROIDID, UserInformation.getInstance().getDeviceID());
        params.put(UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
        params.put(GPID, UserInformation.getInstance().getGpid());
        params.put(IMEI, UserInformation.getInstance().getIMEI());
        params.put(NETTYPE, UserInformation.getInstance().getNetType());
        params.put(MAC, UserInformation.getInstance().getMAC());

        params.put(GAMECODE, UserInformation.getInstance().getGameCode());
        params.put(APPS, UserInformation.getInstance().getApps());
        params.put(THIRDPLATFORM, UserInformation.getInstance()
                .getThirdPlatform());
        params.put(REFERER, "");
        params.put(ROLELEVEL, "100");
        params.put(GAMEID, UserInformation.getInstance().getGameId());
        params.put(GAMESERVERID, UserInformation.getInstance().getServerId());
        params.put(PACKAGENAME, UserInformation.getInstance().getPackageName());
        params.put(SCID, "");
        params.put(SUBID, "");

    }

}
