/*
 * Forwards info, debug and error messages unchanged to android.util.Log under the caller's tag.
 */
package com.qualevel.gamesdk.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogHelper {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
