package com.qualevel.gamesdk.data;

import org.json.JSONObject;

/**
 * Holds a result code with the server's JSON reply; both start as 0 and null until set.
 */
public class Response {
	private int flag;
	private JSONObject response;
	
	/**
	 * 获取请求结果码
	 * @return int 请求结果码
	 */
	public int getFlag() {
		return flag;
	}
	
	/**
	 * 设置请求结果码
	 * @param flag
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	/**
	 * 获取服务器返回信息
	 * @return JSONObject response 
	 */
	public JSONObject getResponse() {
		return response;
	}

	/**
	 * 设置服务器返回信息
	 */
	public void setResponse(JSONObject response) {
		this.response = response;
	}
}
