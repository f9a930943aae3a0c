/*
 * Adapts SDKNetworkApi for social requests. The constructor wraps a SocialCallback in an
 * SDKNetworkCallback so that success and both kinds of error reach the caller unchanged.
 * compatiblePostWithBytes sends form parameters together with a binary body through the inherited
 * post.
 */
package com.qualevel.gamesdk.function.facebook;

import com.qualevel.gamesdk.net.NetworkErrorCallback;
import com.qualevel.gamesdk.net.SDKNetworkApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 社交功能的网络请求，结果与错误处理沿用SDKNetworkApi/BaseApi
 */
public class SocialApi extends SDKNetworkApi {

    public interface SocialCallback extends NetworkErrorCallback {
        /**
         * 服务器返回result为1时的回调
         * @param response
         */
        void onSocialSuccess(JSONObject response);
    }

    public SocialApi(final SocialCallback callback) {
        // The wrapper only forwards calls, so onSocialSuccess receives exactly the response that
        // SDKNetworkApi reports as a success.
        super(new SDKNetworkCallback() {
            @Override
            public void onSDKSuccess(JSONObject response) {
                callback.onSocialSuccess(response);
            }

            @Override
            public void onNetworkError() {
                callback.onNetworkError();
            }

            @Override
            public void onServerError(String errorMsg) {
                callback.onServerError(errorMsg);
            }
        });
    }

    /**
     * 与compatiblePost相同的参数，另带二进制内容（如图片）
     */
    public void compatiblePostWithBytes(String url, HashMap<String, Object> param, byte[] content) {
        Map<String, String> paramsEncode = new HashMap<String, String>();
        // Entries whose value is null are dropped. Only the key is URL-encoded as UTF-8, and the
        // value is passed through toString unchanged, so "a b" -> 3 is sent as "a+b" -> "3".
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            if (null != entry.getValue()) {
                try {
                    paramsEncode.put(URLEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue().toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        post(url, paramsEncode, content);
    }
}
