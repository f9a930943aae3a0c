package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.internal.FacebookDevice;

import java.util.List;

/**
 * Stand-in for the Facebook SDK (plain, no network): app events are kept on the device instead of
 * being sent. Like the SDK, activating the app logs "fb_mobile_activate_app" and deactivating it
 * logs "fb_mobile_deactivate_app" with the session's seconds as value.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId) {
        FacebookDevice.setActivatedAt(System.currentTimeMillis());
        FacebookDevice.logEvent("fb_mobile_activate_app", null, null);
    }

    public static void deactivateApp(Context context) {
        long activatedAt = FacebookDevice.activatedAt();
        if (activatedAt > 0) {
            FacebookDevice.setActivatedAt(0);
            FacebookDevice.logEvent("fb_mobile_deactivate_app",
                    (System.currentTimeMillis() - activatedAt) / 1000.0, null);
        }
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        FacebookDevice.logEvent(eventName, valueToSum, parameters);
    }

    /** The events logged since the last FacebookSdk.resetDevice(): name, value (when given) and the parameters. */
    public static List<Bundle> loggedEvents() {
        return FacebookDevice.events();
    }
}
