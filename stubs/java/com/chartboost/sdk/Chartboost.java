// Stand-in for the Chartboost SDK: records the start and each lifecycle call with the activity's class.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        // Only records the ids; unlike the SDK, no session starts and no ad loads.
        CALLS.add("startWithAppId " + appId + " " + appSignature);
    }

    public static void onCreate(Activity activity) {
        record("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        record("onStart", activity);
    }

    public static void onResume(Activity activity) {
        record("onResume", activity);
    }

    public static void onPause(Activity activity) {
        record("onPause", activity);
    }

    public static void onStop(Activity activity) {
        record("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy", activity);
    }

    private static void record(String step, Activity activity) {
        CALLS.add(step + " " + activity.getClass().getSimpleName());
    }

    /** The calls made, in order; tests read and clear it. */
    public static List<String> calls() {
        return CALLS;
    }
}
