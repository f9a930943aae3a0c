package com.fennolor.sdk.core.util;

import android.util.Log;

import com.fennolor.sdk.CInterface.CInterface;

/**
 * Channel framework log: debug lines only while CInterface.SetDebug(true) is in force.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        if (CInterface.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        // Info and error lines always log; only d depends on the debug flag.
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
