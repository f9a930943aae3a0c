package com.qualevel.gamesdk.net;

/**
 * 网络请求错误的回调，程序统一处理错误代码。
 */
public interface NetworkErrorCallback {
	/**
	 * 网络连接失败的回调
	 */
	void onNetworkError();


	/**
	 * 服务器返回了失败的状态码和提示信息
	 * @param errorMsg 提示信息
	 */
	void onServerError(String errorMsg);
}
