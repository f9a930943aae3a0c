/*
 * Declares a callback interface that reports success with a user-info map, or failure.
 */
package com.qualevel.gamesdk.util;

import java.util.Map;

public class FBUtil {

	public interface FBCallback {

		void successResponse(Map<String, Object> userInfo);

		void failResponse();
	}
}
