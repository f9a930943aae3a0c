/*
 * Builds the signed URLs that the SDK's WebViews load for customer service, the official site,
 * recharge, account, binding and chat pages. URLWrapperUtils merges the caller's parameters with a
 * type-specific map from getParamsMap. It then flattens the result into a forward URL with
 * wrapperForwordRequestURL, and wraps that inside a passport login/dirLogin URL carrying the login
 * name, a timestamp and a token from wrapperSessionRequestURL. Most builders themselves return a
 * dirLogin "url" plus an inner "forward" URL, so the target page sits two login redirects deep.
 * Values come from the UserInformation singleton, SDK config read through AtlasGameSDK, and, for
 * recharge, the "UpgradeAppBillingCache" preferences.
 */
package com.qualevel.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.BaseData;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.function.AtlasGameSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Webview相关工具
 */
public class WebViewUtil {
    /**
     * 获取相应WEBVIEW的标题（目前均未设置，返回null）
     */
    public static String getViewTitle(Activity activity,
                                      WebType viewType) {
        // Every case breaks without assigning, and ACCOUNT, UPDATE and AUTOCHAT have no case at
        // all, so the method returns null for every type.
        String viewTitle = null;
        switch (viewType) {
            case SUBMIT:
                break;

            case RESULTS:
                break;

            case FAQ:
                break;

            case CONTACT:
                break;

            case RECHARGE:
                break;

            case OFFICIAL:
                break;

            case CUSTOM:
                break;

        }
        return viewTitle;
    }


    public static Map<String, String> getParamsMap(Activity activity,
                                                   WebType viewType) {
        // CUSTOM, and any type without a case, leaves the map null, so URLWrapperUtils then uses
        // the caller's parameters alone. A null viewType throws NullPointerException at the
        // switch.
        Map<String, String> contentMap = null;
        switch (viewType) {
            case SUBMIT:
                // SUBMIT, RESULTS, FAQ and CONTACT share one builder and differ only in the
                // includeName string passed to it.
                contentMap = getCSMap(SUBMIT);
                break;

            case RESULTS:
                contentMap = getCSMap(RESULTS);
                break;

            case FAQ:
                contentMap = getCSMap(FAQ);
                break;

            case CONTACT:
                contentMap = getCSMap(CONTACT);
                break;
            case OFFICIAL:
                contentMap = getOFFICIALMap();
                break;
            case RECHARGE:
                contentMap = getRechargeMap(activity);
                break;
            case ACCOUNT:
                contentMap = getAccountMap();
                break;
            case UPDATE:
                contentMap = getUpdateMap();
                break;
            case AUTOCHAT:
                contentMap = getAutoOnlineChatInfo(activity);
                break;
            case CUSTOM:
                break;

        }
        return contentMap;
    }


    /**
     * 网页类型
     */
    public enum WebType {
        SUBMIT, RESULTS, FAQ, CONTACT, OFFICIAL, RECHARGE, CUSTOM, ACCOUNT, UPDATE, AUTOCHAT
    }

    /**
     * These strings are sent as the includeName query value of the customer-service page; FAQ is
     * the only upper-case one.
     */
    private final static String SUBMIT = "submit";
    private final static String RESULTS = "results";
    private final static String FAQ = "FAQ";
    private final static String CONTACT = "contact";

    /**
     * 创建待请求的地址
     */
    private static String wrapperSessionRequestURL(String forwordURL) {
        // The returned string is the outermost URL handed to the WebView. Its forward value wraps
        // whatever wrapperForwordRequestURL produced.
        StringBuilder sessionRedirectURL = new StringBuilder();

        //登录账号
        String loginName = UserInformation.getInstance().getLOGIN_ACCOUNT();
        //获取当前的系统时间戳
        String time = CommonUtils.getSystemTimeMillis();
        //密钥
        String scretKey = AtlasGameSDK.reflectSDKConfigValue("PASSPORTKEY");

        //待用户中心验证的token
        String token = CommonUtils.getMd5EncryptionStr(loginName + time + scretKey);
        // The token uses the same loginName + time + key formula as the builders below, but with a
        // fresh timestamp taken here.
        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("loginName", UserInformation.getInstance().getLOGIN_ACCOUNT());
        userInfo.put("token", token);
        userInfo.put("timeStamp", time);

        String encodeRequestURL;
        try {
            // The version value is "0" below API 21 (Lollipop) and "1" otherwise, and rides along
            // inside the encoded forward URL.
            String version = "1";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                version = "0";
            }
            // The whole forward URL, including mtimestamp, mtoken and version, is percent-encoded
            // as one value, so its own '?' and '&' stay inside the forward parameter. Any
            // exception makes the method return null.
            encodeRequestURL = URLEncoder.encode(forwordURL + "&mtimestamp=" + time + "&mtoken=" + token + "&version=" + version, "UTF-8");
        } catch (Exception e) {
            return null;
        }

        userInfo.put("forward", encodeRequestURL);

        // HashMap gives no fixed iteration order, so the order of the four query parameters can
        // vary. Only forward is encoded; loginName, token and timeStamp are appended as they are.
        sessionRedirectURL.append(Constant.PHP_PASSPORT_URL + "login/dirLogin").append("?");
        for (Map.Entry<String, String> keyValue : userInfo.entrySet()) {
            sessionRedirectURL.append(keyValue.getKey()).append("=").append(keyValue.getValue()).append("&");
        }

        // Removes the trailing '&' left by the loop. The map always holds four entries, so there
        // is always one to remove.
        sessionRedirectURL.delete(sessionRedirectURL.length() - 1, sessionRedirectURL.length());

        // Only the base endpoint is logged, not the query that carries the token.
        Log.d("getUserSession", "loadUrl:" + Constant.PHP_PASSPORT_URL + "login/dirLogin");
        return sessionRedirectURL.toString();
    }


    /**
     * 页面要跳转的地址
     */
    private static String wrapperForwordRequestURL(Map<String, String> parameters) {
        //过滤非法请求的情况
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }

        //请求页面的原地址
        String url = parameters.get("url");
        if (url.isEmpty()) {
        }
        StringBuilder urlSb = new StringBuilder();
        // The page address becomes the base, and every other entry becomes a query parameter after
        // '?'.
        urlSb.append(url).append("?");
        // Removing "url" keeps it out of the query. This changes the map passed in, which
        // URLWrapperUtils hands over as the caller's own map.
        parameters.remove("url");
        for (Map.Entry<String, String> keyValue : parameters.entrySet()) {
            // Uri.encode makes a nested forward URL from the builders a single encoded value, so
            // its inner '&' does not split the outer query.
            urlSb.append(keyValue.getKey()).append("=").append(Uri.encode(keyValue.getValue())).append("&");
        }
        // Drops the last '&', or the '?' when "url" was the only entry: for {url: "X"} the builder
        // holds "X?" and returns "X".
        urlSb.delete(urlSb.length() - 1, urlSb.length());
        return urlSb.toString();
    }


    /**
     * 对URL进行封装
     */
    public static String URLWrapperUtils(Activity activity, WebType viewType, Map<String, String> parameters) {
        //逐个传入参数（CUSTOM 没有类型参数）
        Map<String, String> typeParams = getParamsMap(activity, viewType);
        // putAll writes into the caller's map, so the map must be mutable, and type values replace
        // caller values under the same key.
        if (typeParams != null) {
            parameters.putAll(typeParams);
        }

        // 构建待请求的URL
        String forwardURL = wrapperForwordRequestURL(parameters);
        //待请求的SessionURL
        return wrapperSessionRequestURL(forwardURL);
    }

    /**
     * 获取自动智能客服的基本数据
     */
    private static Map<String, String> getAutoOnlineChatInfo(Activity activity) {
        // The chat map has no forward entry. Its url and fields go straight into the query built
        // by wrapperForwordRequestURL.
        String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
        String domain = "3";
        String packageName = activity.getPackageName();

        Map<String, String> params = new HashMap<>();
        String url = "https://chat.vendor.example/v2/";
        params.put("url", url);
        params.put("loginAccount", loginAccount);
        params.put("domain", domain);
        params.put("sdkToken", "android-app");
        // sdkTokenData is the app package name followed by a fixed path suffix.
        params.put("sdkTokenData", packageName +"/http/www.vendor.example/kfchat");
        return params;
    }

    /**
     * The official-site map carries only the page and game id. The login token is added later by
     * wrapperSessionRequestURL.
     */
    private static Map<String, String> getOFFICIALMap() {
        String gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
        Map<String, String> params = new HashMap<>();
        String url = Constant.PHP_SERVER_URL + "gameSite";
        params.put("url", url);
        params.put("gameId", gameId);
        return params;
    }

    private static Map<String, String> getCSMap(String includeName) {
        Map<String, String> params = new HashMap<>();
        // zone here comes from the system language, whereas the account and update maps use the
        // app language.
        String gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
        String zone = CommonUtils.getSystemLanguage();
        String country = CommonUtils.getSystemCountry();
        String passortKey = AtlasGameSDK.reflectSDKConfigValue("PASSPORTKEY");
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlate = CommonUtils.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();

        // The inner customer-service URL is built from raw values. Encoding happens once, later,
        // when Uri.encode encodes the whole forward string.
        StringBuffer forwardSb = new StringBuffer(Constant.PHP_CS_URL + "?");

        forwardSb.append("devicePlate").append("=").append(devicePlate).append("&");
        forwardSb.append("gameId").append("=").append(gameId).append("&");
        forwardSb.append("serverId").append("=").append(serverId).append("&");
        forwardSb.append("zone").append("=").append(zone).append("&");
        forwardSb.append("country").append("=").append(country).append("&");
        forwardSb.append("includeName").append("=").append(includeName).append("&");
        forwardSb.append("userName").append("=").append(loginAccount);

        // Signs loginAccount + timeStamp + passortKey with the timestamp read above, the same
        // formula used by the other builders.
        String sign = CommonUtils.getMd5EncryptionStr(loginAccount + timeStamp + passortKey);
        // The map points at dirLogin again. Once wrapped by URLWrapperUtils, the customer-service
        // page is reached through two dirLogin hops.
        String url = Constant.PHP_PASSPORT_URL + "login/dirLogin";
        params.put("url", url);
        params.put("loginName", loginAccount);
        params.put("token", sign);
        params.put("timeStamp", timeStamp);
        params.put("zone", zone);
        params.put("forward", forwardSb.toString());
        return params;
    }

    private static Map<String, String> getAccountMap() {
        Map<String, String> params = new HashMap<>();

        String gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
        String zone = UserInformation.getInstance().getAppLanguage();
        String country = CommonUtils.getSystemCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlate = CommonUtils.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
        String passortKey = AtlasGameSDK.reflectSDKConfigValue("PASSPORTKEY");
        // paramsData joins account, game id and server id with '*' into a single query value.
        String paramsData = loginAccount + "*" + gameId + "*" + serverId;

        StringBuffer forwardSb = new StringBuffer(Constant.PHP_PASSPORT_URL + "index/account?");

        forwardSb.append("devicePlate").append("=").append(devicePlate).append("&");
        forwardSb.append("gameId").append("=").append(gameId).append("&");
        forwardSb.append("serverId").append("=").append(serverId).append("&");
        forwardSb.append("zone").append("=").append(zone).append("&");
        forwardSb.append("country").append("=").append(country).append("&");
        forwardSb.append("userName").append("=").append(loginAccount).append("&");
        forwardSb.append("params").append("=").append(paramsData);

        String sign = CommonUtils.getMd5EncryptionStr(loginAccount + timeStamp + passortKey);
        String url = Constant.PHP_PASSPORT_URL + "login/dirLogin";
        params.put("url", url);
        params.put("loginName", loginAccount);
        params.put("token", sign);
        params.put("timeStamp", timeStamp);
        params.put("zone", zone);
        params.put("forward", forwardSb.toString());
        return params;
    }

    private static Map<String, String> getUpdateMap() {
        Map<String, String> params = new HashMap<>();
        String gameId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
        String zone = UserInformation.getInstance().getAppLanguage();
        String country = CommonUtils.getSystemCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlate = CommonUtils.getDevicePlate();
        String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
        String passortKey = AtlasGameSDK.reflectSDKConfigValue("PASSPORTKEY");


        // The update page is index/bind. Its fields match the account map except that no params
        // value is sent.
        StringBuffer forwardSb = new StringBuffer(Constant.PHP_PASSPORT_URL + "index/bind?");

        forwardSb.append("devicePlate").append("=").append(devicePlate).append("&");
        forwardSb.append("gameId").append("=").append(gameId).append("&");
        forwardSb.append("serverId").append("=").append(serverId).append("&");
        forwardSb.append("zone").append("=").append(zone).append("&");
        forwardSb.append("country").append("=").append(country).append("&");
        forwardSb.append("userName").append("=").append(loginAccount);

        String sign = CommonUtils.getMd5EncryptionStr(loginAccount + timeStamp + passortKey);
        String url = Constant.PHP_PASSPORT_URL + "login/dirLogin";

        params.put("url", url);
        params.put("loginName", loginAccount);
        params.put("token", sign);
        params.put("timeStamp", timeStamp);
        params.put("zone", zone);
        params.put("forward", forwardSb.toString());
        return params;
    }

    private static Map<String, String> getRechargeMap(Activity activity) {
        Map<String, String> params = new HashMap<>();

        // Role and server fields are read from this preferences file; keys that are missing
        // default to an empty string.
        SharedPreferences sp = activity.getSharedPreferences("UpgradeAppBillingCache", Context.MODE_PRIVATE);

        String passortKey = AtlasGameSDK.reflectSDKConfigValue("PASSPORTKEY");
        String loginAccount = UserInformation.getInstance().getLOGIN_ACCOUNT();
        String gameCode = AtlasGameSDK.reflectSDKConfigValue("GAMECODE");
        String serverCode = sp.getString("serverId", "");
        String timeStamp = CommonUtils.getSystemTimeMillis();

        StringBuffer forwardSb = new StringBuffer(Constant.PHP_STORE_URL + "mobile?");

        // Base parameters go in first, so the explicit puts below override any matching keys they
        // add.
        BaseData.addBaseParams(params);

        params.put("gameCode", gameCode);
        params.put("language", UserInformation.getInstance().getAppLanguage());
        params.put("devicePlate", "android");
        params.put("roleName", sp.getString("roleName", ""));//角色名称
        params.put("roleLevel", sp.getString("roleLevel", ""));//角色级别
        params.put("roleId", sp.getString("roleId", ""));    //角色ID
        params.put("serverId", serverCode);

        // Each value is UTF-8 URL-encoded, and an empty or null value becomes an empty string. The
        // trailing '&' is not trimmed here. UTF-8 is always supported, so the catch does not skip
        // entries in practice.
        for (Map.Entry<String, String> keyValue : params.entrySet()) {
            try {
                forwardSb
                        .append(keyValue.getKey()).append("=")
                        .append(TextUtils.isEmpty(keyValue.getValue()) ? "" : URLEncoder.encode(keyValue.getValue(), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String sign = CommonUtils.getMd5EncryptionStr(loginAccount + timeStamp + passortKey);

        // The same map is reused: once the forward URL has been built from it, it is cleared so
        // the returned map holds only the dirLogin fields.
        params.clear();
        String url = Constant.PHP_PASSPORT_URL + "login/dirLogin";
        params.put("url", url);
        params.put("loginName", loginAccount);
        params.put("token", sign);
        params.put("timeStamp", timeStamp);
        params.put("zone", UserInformation.getInstance().getAppLanguage());
        params.put("forward", forwardSb.toString());
        return params;
    }


}
