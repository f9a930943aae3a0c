package com.qualevel.gamesdk.net;

/**
 * 本类作为网络连接类（可自已修改）实现类向封装的接口类回调数据用的接口
 */
public interface NetworkCallback {
	/**
	 * 网络连接成功回调
	 * @param response
	 */
	void onSuccess(String response);
	
	/**
	 * 网络连接失败的回调
	 */
	void onFailure();
}
