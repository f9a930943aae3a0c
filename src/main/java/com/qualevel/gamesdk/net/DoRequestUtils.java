package com.qualevel.gamesdk.net;

import android.app.Activity;
import android.util.Log;

import com.qualevel.gamesdk.data.RequestModel;

import org.json.JSONObject;

/**
 * 发送网络请求的方法封装
 *
 */
public class DoRequestUtils {
	private static final String TAG = "DoRequestUtils";
    /**
     * 封装发送请求方法
     * @param ctx : Activity
     * @param listener : 发请求类的接口 内部实现方法    
     * @param requestModel : 发送请求数据模型
     * @param hasProgress :  发送请求是否有等待对话框
     */
	public static void doRequest(Activity ctx,NetUtil.DataCallback<JSONObject> listener,RequestModel requestModel,
			boolean hasProgress){
		NetAsyncTask requestAsyncTask = new NetAsyncTask(ctx, listener,hasProgress);
		Log.i(TAG, requestModel.getRequestUrl()
				+ "    参数...    " + requestModel.getParams());
		requestAsyncTask.execute(requestModel);
	}
}
