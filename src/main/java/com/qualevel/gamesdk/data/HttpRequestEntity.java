/*
 * Holds one HTTP request's parameters in a string-keyed map. Each constructor first seeds device,
 * app, locale and deep-link fields from the UserInformation singleton and CommonUtils, plus fixed
 * sdkVersion, devicePlate and channelId values. It then copies caller data from an Android Bundle
 * or a JSON string on top, so caller keys win. The result goes out as JSON text or bytes through
 * toString and getBytes, or as a string map through buildRequestEntityForSend. getPath reads the
 * directory and file name that setPath must store first.
 */
package com.qualevel.gamesdk.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestEntity extends HashMap<String, Object> implements
        Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Key names for request fields. TOKEN and PushToken are both token, so they address one entry,
     * while SERVERCODE is gameServerId and SERVERID is serverId, two separate entries.
     */
    public static final String TIMESTAMP = "timeStamp";
    public static final String TOKEN = "token";
    public static final String LOGINNAME = "loginName";
    public static final String LOGINPWD = "loginPwd";
    public static final String LOGINID = "loginId";
    public static final String LOGINACCOUNT = "loginAccount";
    public static final String BUSINESSTOKEN = "businessToken";

    public static final String USERID = "userId";
    public static final String AUTHCODE = "code";
    public static final String CHANNELID = "channelId";

    public static final String REQUESTID = "requestId";
    public static final String ORDERID = "orderId";
    public static final String PRODUCTID = "productId";
    public static final String GAMEPAY = "gamePay";
    public static final String CUSTOMUSERID = "customUserId";
    public static final String LOCALMONEY = "localMoney";
    public static final String SIGN = "sign";
    public static final String FB_TIMESTAMP = "timestamp";
    public static final String POST_ID = "postId";
    public static final String REWARD_ID = "rewardId";
    public static final String REWARD_TYPE = "rewardType";
    public static final String SHARE_TYPE = "shareType";
    public static final String REWARD_LIST = "reward_list";
    public static final String RECORD_LIST = "record_list";
    public static final String TYPE = "type";
    public static final String INVITEES = "invitees";
    public static final String PTCODE = "ptCode";
    public static final String GAMEID = "gameId";
    public static final String SDKVERSION = "sdkVersion";
    public static final String ANDROIDID = "androidid";
    public static final String IMEI = "imei";
    public static final String IP = "ip";
    public static final String GPID = "gpid";
    public static final String COUNTRY = "country";
    public static final String LANGUAGE = "language";
    public static final String NETTYPE = "netType";
    public static final String MAC = "mac";
    public static final String PACKAGENAME = "packageName";
    public static final String OSVERSION = "osVersion";
    public static final String DATA = "data";
    public static final String EMAIL = "email";
    public static final String DEVICEPLATE = "devicePlate";
    public static final String SERVERCODE = "gameServerId";
    public static final String GAMECODE = "gameCode";
    public static final String LOCALCURRENCY = "localCurrency";
    public static final String PACKAGEVERSION = "packageVersion";
    public static final String ROLELEVEL = "roleLevel";
    public static final String ROLEID = "roleId";
    public static final String ADVERTISER = "advertiser";
    public static final String PUBLISHPLATFORM = "publishPlatForm";
    public static final String PHONEMODEL = "phoneModel";
    public static final String UEANDROIDID = "ueAndroidId";
    public static final String APPS = "apps";
    public static final String THIRDPLATFORM = "thirdPlatForm";
    public static final String SERVERID = "serverId";
    public static final String PushToken = "token";
    public static final String CPORDERID = "cpOrderId";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String PURCHASEDATA = "purchaseData";
    public static final String DATASIGNATURE = "dataSignature";

    public static final String ROLENAME = "roleName";
    public static final String APPID = "appId";
    public static final String DIFFERENCE = "difference";
    public static final String STONE = "stone";
    public static final String REMARK = "remark";
    public static final String DEVICEMODEL = "deviceModel";
    public static final String ACHIEVEMENTID = "achievementId";

    /**
     * Null until setPath runs, and only getPath reads them.
     */
    private String path;
    private String fileName;

    /**
     * Besides the shared defaults, this constructor also seeds appLanguage, packageName, gpid and
     * mac, which the String constructor does not.
     */
    public HttpRequestEntity(Bundle bundle) {
        super();
        // isFirst, Isdblink and deepLinkURL use literal keys; LoginData and ThirdPartData use the
        // same first two names as ISFIRST and ISDBLINK.
        put("isFirst", UserInformation.getInstance().getFirstRunFlag());
        put("Isdblink", UserInformation.getInstance().getDeeplinkFlag());
        put("deepLinkURL", UserInformation.getInstance().getDeepLinkURL());
        put("appLanguage", UserInformation.getInstance().getAppLanguage());
        put(PACKAGENAME, UserInformation.getInstance().getPackageName());
        put(GPID, UserInformation.getInstance().getGpid());
        put(MAC, UserInformation.getInstance().getMAC());
        put(PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
        put(ADVERTISER, UserInformation.getInstance().getAdvertiser());
        put(PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
        put(PHONEMODEL, UserInformation.getInstance().getDeviceType());
        put(ANDROIDID, UserInformation.getInstance().getDeviceID());
        put(UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
        put(IMEI, UserInformation.getInstance().getIMEI());
        put(NETTYPE, UserInformation.getInstance().getNetType());
        put(APPS, UserInformation.getInstance().getApps());
        put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        put("customUserId", UserInformation.getInstance().getCustomUserId());
        put(LANGUAGE, CommonUtils.getSystemLanguage());
        put(COUNTRY, CommonUtils.getSystemCountry());
        put(OSVERSION, CommonUtils.getOSVersion());
        put(SDKVERSION, "3.0");
        // ptCode comes from AtlasGameSDK.reflectSDKConfigValue here, whereas BaseData reads it
        // from UserInformation.
        put(PTCODE, AtlasGameSDK.reflectSDKConfigValue("PTCODE"));
        // These are fixed literals, but a Bundle key of the same name still replaces them in the
        // loop below.
        put(DEVICEPLATE, "android");
        put(CHANNELID, "googlePlay");
        // Bundle entries are copied after all defaults, so any bundle key matching a default
        // overrides it.
        Set<String> keys = bundle.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = bundle.get(key);
            // A null value, or one whose text is empty, is stored as the empty string so the key
            // is still sent, because toString would drop a null entirely. For example,
            // roleName=null in the bundle is sent as roleName with an empty value.
            if (object == null || String.valueOf(object).isEmpty()) {
                put(key, "");
            } else {
                // Other values keep their Java type, so an int stays numeric in the JSON output.
                put(key, object);
            }
        }
    }

    /**
     * Seeds the same defaults as the Bundle constructor minus appLanguage, packageName, gpid and
     * mac, then lets every top-level field of the JSON string override them.
     */
    public HttpRequestEntity(String data) {
        super();
        put("isFirst", UserInformation.getInstance().getFirstRunFlag());
        put("Isdblink", UserInformation.getInstance().getDeeplinkFlag());
        put("deepLinkURL", UserInformation.getInstance().getDeepLinkURL());
        put(PACKAGEVERSION, UserInformation.getInstance().getVersionCode());
        put(ADVERTISER, UserInformation.getInstance().getAdvertiser());
        put(PUBLISHPLATFORM, UserInformation.getInstance().getPublishPlatform());
        put(PHONEMODEL, UserInformation.getInstance().getDeviceType());
        put(ANDROIDID, UserInformation.getInstance().getDeviceID());
        put(UEANDROIDID, UserInformation.getInstance().getUeDeviceID());
        put(IMEI, UserInformation.getInstance().getIMEI());
        put(NETTYPE, UserInformation.getInstance().getNetType());
        put(APPS, UserInformation.getInstance().getApps());
        put(THIRDPLATFORM, UserInformation.getInstance().getThirdPlatform());
        put("customUserId", UserInformation.getInstance().getCustomUserId());
        put(LANGUAGE, CommonUtils.getSystemLanguage());
        put(COUNTRY, CommonUtils.getSystemCountry());
        put(OSVERSION, CommonUtils.getOSVersion());
        put(SDKVERSION, "3.0");
        put(PTCODE, AtlasGameSDK.reflectSDKConfigValue("PTCODE"));
        put(DEVICEPLATE, "android");
        put(CHANNELID, "googlePlay");
        try {
            JSONObject json = new JSONObject(data);
            // If the string is "{}", names() returns null and there is nothing to copy.
            final JSONArray array = json.names();
            final int count = array == null ? 0 : array.length();
            for (int i = 0; i < count; i++) {
                String name = array.get(i).toString();
                // opt keeps the parsed type; a JSON null arrives as JSONObject.NULL, which
                // buildRequestEntityForSend later turns into the text null.
                put(name, json.opt(name));
            }
        } catch (JSONException e) {
            // Invalid JSON is only logged, and the entity then holds just the defaults.
            e.printStackTrace();
        }
    }

    /**
     * Public here, unlike in BaseData; call it before getPath.
     */
    public void setPath(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    /**
     * Alternating key/value arguments become JSON text, so ("a", 1) gives {"a":1}. An odd count
     * adds nothing and yields {}, a null key becomes the text null, and putOpt skips null values.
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
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Renders every entry into one JSON object, with key order following the HashMap; an empty map
     * goes straight to {}.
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
                // A null value simply leaves the key out. An entry that put rejects, such as a NaN
                // double, is logged and skipped, and the remaining entries are still written.
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 功能：获取byte字节数组
     * @return byte[]
     */
    public byte[] getBytes() {
        // toString returns at least {}, so the bytes are that JSON text in the platform default
        // charset.
        String json = toString();
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes();
        }
        return null;
    }

    /**
     * 功能：获取存储路径+文件md5名称
     * @return String
     */
    public String getPath() {
        // Plain concatenation with no separator inserted, so path must end with one; fileName is
        // replaced by CommonUtils.getMd5EncryptionStr of it.
        return path + CommonUtils.getMd5EncryptionStr(fileName);
    }
    
    /**
     * 功能：建立请求参数的map
     * @return Map<String, String>
     */
    public Map<String, String> buildRequestEntityForSend() {
        // Builds a new map on each call, and each value becomes String.valueOf(value): a Boolean
        // becomes true or false, a nested JSONObject its JSON text, and a Java null the text null.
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

}
