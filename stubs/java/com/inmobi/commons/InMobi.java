// Stand-in for the InMobi SDK: records initialization and the log level.
package com.inmobi.commons;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InMobi {
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public enum LOG_LEVEL { NONE, DEBUG, VERBOSE }

    public static void initialize(Context context, String appId) {
        CALLS.add("initialize " + appId);
    }

    public static void setLogLevel(LOG_LEVEL level) {
        CALLS.add("setLogLevel " + level);
    }

    /** The calls made, in order; tests read and clear it. */
    public static List<String> calls() {
        return CALLS;
    }
}
