/*
 * Adapts BaseApi so that successful responses reach an SDKNetworkCallback as a JSONObject. Because
 * that interface extends NetworkErrorCallback, the same object also receives BaseApi's network and
 * server errors.
 */
package com.qualevel.gamesdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求，该接口实现类不需要处理成功自已处理，不需要处理错误只需要实现对应的回调接口
 */
public class SDKNetworkApi extends BaseApi{
    //通知子类，回调
    private SDKNetworkCallback mCallback;

    public interface SDKNetworkCallback extends NetworkErrorCallback {
        /**
         * 网络请求成功的回调
         * @param response
         */
        void onSDKSuccess(JSONObject response);
    }

    public SDKNetworkApi(SDKNetworkCallback callback) {
        super(callback);
        mCallback = callback;
    }

    @Override
    public void onDealSuccess(int code, String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block delivers even when parsing fails, in which case the object is
            // null; BaseApi has already parsed this body to read result 1 before this runs.
            mCallback.onSDKSuccess(jsonObject);
        }
    }
    
    /**
     * Entries with null values are dropped, keys are URL-encoded as UTF-8 and values go through
     * toString, so {"a b"=5, "c"=null} becomes {"a+b"="5"} before the POST.
     */
    public void compatiblePost(String url,HashMap<String,Object> param) {
    	Map<String,String> paramsEncode = new HashMap<String, String>();
    	Iterator<Map.Entry<String, Object>> iter = param.entrySet().iterator(); 
    	while (iter.hasNext()) {
    		Map.Entry<String, Object> entry = iter.next(); 
    		Object value = entry.getValue();
    		if(null != value) {
    			try {
					paramsEncode.put(URLEncoder.encode(entry.getKey(), "UTF-8"), value.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    		}
    	}
    		
    	super.post(url, paramsEncode);
    }
}
