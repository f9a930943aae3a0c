/*
 * Defines the HTTP transport: GET, POST, PUT and DELETE each take a URL plus header and body maps,
 * and report back through a NetworkCallback instead of returning a value.
 */
package com.qualevel.gamesdk.net;

import java.util.Map;

/**
 * 网络框架接口，此接口由实现类实现，本类封装给上层使用。如果切换网络框架，只需要重新写继承该接口的类。本类不用做改动。
 */
public interface Network {
	void get(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback);
	
	void post(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback);
	
	void put(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback);
	
	void delete(String url, Map<String, String> header, Map<String, String> body, NetworkCallback callback);
}
