/*
 * Reports outcomes as a numeric type with either a string map or a message.
 */
package com.qualevel.gamesdk.function.login;

import java.util.Map;

public interface ResultCallback {
	public void onSuccess(int type, Map<String,String> content);
	
	public void onError(int type, String message);
}
