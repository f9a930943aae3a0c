/*
 * Runs one form-encoded POST off the main thread and reports it to a NetUtil.DataCallback when it
 * finishes. doInBackground tags the Response with flag 2 when NetUtil reports a network and flag 1
 * otherwise. onPostExecute turns a parsed JSONObject into callbackSuccess and anything else into
 * callbackError with the network_error_notice string. When showProgress is set, a progress dialog
 * spans the request.
 */
package com.qualevel.gamesdk.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.qualevel.gamesdk.data.RequestModel;
import com.qualevel.gamesdk.data.Response;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发异步请求
 *
 */
public class NetAsyncTask extends AsyncTask<RequestModel, Void, Response> {
	private Activity mActivity;
	private NetUtil.DataCallback<JSONObject> mCallback;
	private CustomProgressDialog dialog;
	private boolean mShowProgress;
	
	public NetAsyncTask(Activity ctx,NetUtil.DataCallback<JSONObject> listener,boolean showProgress) {
		mActivity = ctx;
		this.mCallback = listener;
		this.mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mShowProgress) {
					dialog = new CustomProgressDialog(mActivity);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
	}

	@Override
	protected Response doInBackground(RequestModel... requests) {
		Response response = null;
		// Only the first RequestModel is sent; with none, the task returns a null Response.
		if (requests.length > 0) {
			response = new Response();
			if (NetUtil.hasNetwork(mActivity)) {
				// 2: 有网络
				response.setFlag(2);
				response.setResponse(doPost(requests[0]));
			} else {
				// 1: 无网络
				response.setFlag(1);
				response.setResponse(null);
			}
		}
		return response;
	}

	private JSONObject doPost(RequestModel rm) {
		JSONObject resposeJson = null;
		try {
			if (rm.getParams() == null || TextUtils.isEmpty(rm.getRequestUrl()))
				return null;
			
			// 15000 ms applies separately to connecting and to reading, so a stalled server fails
			// after up to 15 s in each phase.
			int timeout = 15000;
			HttpRequest request = HttpRequest.post(rm.getRequestUrl())
					.readTimeout(timeout).connectTimeout(timeout).form(rm.getParams());
			// A non-OK status, an HttpRequestException or a non-JSON body all leave resposeJson
			// null, which onPostExecute reports as the network error.
			if (request.ok()) {
				// Success response
				String responseStr = request.body();
				System.out.println("-------888----------"+responseStr);
				resposeJson = new JSONObject(responseStr);
			} else {
				System.out.println("-------888----------"+request.code());
			}

		} catch (HttpRequest.HttpRequestException ie) {
			System.out.println("-------HttpRequestException----------"+ie.getMessage());
		} catch (JSONException e) {
			System.out.println("-------JSONException----------"+e.getMessage());
		} 
		return resposeJson;
	}

	@Override
	protected void onPostExecute(Response res) {
		super.onPostExecute(res);
		// The dialog is dismissed before any callback runs, whatever the outcome.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// 请求结束将进度对话框取消掉
				if (dialog != null && dialog.isShowing())
					dialog.dismissCPDialog();
			}
		});
		// 判断是否有网络
		if (2 == res.getFlag()) {
			// 判断返回结果有无数据
			if (res.getResponse() == null) {
				
				// A null body with a network and the no-network case produce the same localized
				// message; with a null callback the result is dropped.
				if (mCallback!=null)
					mCallback.callbackError(mActivity
							.getString(ResourceMan.getStringId("network_error_notice")));
			} else {
				// 回调给实现接口类，外部可以根据回调来处理
				if (mCallback!=null)
					mCallback.callbackSuccess(res.getResponse());
			}
		}
		// 判断是否有网络 如果没网络
		if (1 == res.getFlag() && mCallback != null)
			mCallback.callbackError(mActivity
					.getString(ResourceMan.getStringId("network_error_notice")));
	}
	

}
