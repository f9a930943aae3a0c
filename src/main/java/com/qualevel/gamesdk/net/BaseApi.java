/*
 * Base for API classes that send requests through the NetworkUtils singleton and register
 * themselves as its NetworkCallback. Every request carries one header map built in the
 * constructor. On a response, the JSON result field decides the route: 1 goes to the subclass's
 * onDealSuccess, and any other code goes to the error callback with the body's msg. Transport
 * failures go to onNetworkError.
 */
package com.qualevel.gamesdk.net;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi implements NetworkCallback {
    private static final String VERSION_CODE = "versionCode"; // 版本号
    private static final String VERSION_NAME = "versionName"; // 版本名
    private static final String PLATFORM = "platform";
    private static final String AGENT = "agent";
    private static final int SUCCESS = 1;//服务器返回代码，1表示服务处理成功
    protected NetworkErrorCallback mErrorCallBack;
    /**
     * Built once per instance and sent with every request: platform is android and agent is the
     * device model and OS release joined as MODEL/RELEASE.
     */
    private Map<String, String> mHeader;

    public BaseApi(NetworkErrorCallback callback) {
        mErrorCallBack = callback;

        mHeader = new HashMap<String, String>();
        mHeader.put(PLATFORM, "android"); //Android
        mHeader.put(AGENT, Build.MODEL + "/" + Build.VERSION.RELEASE); //phone model
    }


    /**
     * 发送GET请求
     *
     * @param url 请求地址
     */
    protected void get(String url) {
        NetworkUtils.getInstance().get(url, mHeader, null, this);
    }

    /**
     * 发送GET请求
     *
     * @param url  请求地址
     * @param body 请求参数
     */
    protected void get(String url, Map<String, String> body) {
        NetworkUtils.getInstance().get(url, mHeader, body, this);
    }

    /**
     * 发送由一个空的body请求
     *
     * @param url 接口地址
     */
    protected void post(String url) {
        NetworkUtils.getInstance().post(url, mHeader, null, this);
    }

    /**
     * 发送POST请求
     *
     * @param url  请求地址
     * @param body 请求参数
     */
    protected void post(String url, Map<String, String> body) {
        NetworkUtils.getInstance().post(url, mHeader, body, this);
    }

    /**
     * 发送带二进制内容的POST请求
     *
     * @param url     接口地址
     * @param body    请求参数
     * @param content 二进制内容
     */
    protected void post(String url, Map<String, String> body, byte[] content) {
        NetworkUtils.getInstance().post(url, mHeader, body, content, this);
    }

    /**
     * Returns an empty string when the body is not JSON, so onServerError can receive "".
     */
    private String getMessage(String response) {
        String message = "";
        try {
            message = new JSONObject(response).optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    @Override
    public void onSuccess(String response) {
        int result = getServerResponseCode(response);
        if(result == SUCCESS) {
            // The code passed on here is always 1, because only that value reaches this branch.
            onDealSuccess(result, response);
        } else {
        	mErrorCallBack.onServerError(getMessage(response));
        }
    }

    @Override
    public void onFailure() {
        mErrorCallBack.onNetworkError();
    }

    /**
     * A body that is not JSON yields -1, and a JSON body without result yields 0, so onSuccess
     * routes both to onServerError.
     */
    protected int getServerResponseCode(String response){
    	int resultCode = -1;
        try {
            resultCode = new JSONObject(response).optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }
    
    public abstract void onDealSuccess(int code, String response);
}
