package com.facebook;

import android.content.Context;

import com.facebook.internal.FacebookDevice;

/**
 * Stand-in for the Facebook SDK (plain, no network). Besides the SDK's own init it carries the
 * test hooks that say what Facebook the device has: no account (the default) or one account with
 * its friends.
 */
public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        // Only sets the flag; the SDK also reads the manifest's app id.
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Test hook: the device's Facebook account; a null id means no account. */
    public static void setDeviceAccount(String id, String name, String pictureUrl, String businessToken) {
        FacebookDevice.setAccount(id, name, pictureUrl, businessToken);
    }

    /** Test hook: a friend of the account; one who already plays is in me/friends, else in me/invitable_friends. */
    public static void addDeviceFriend(String id, String name, String pictureUrl, boolean alreadyPlays) {
        FacebookDevice.addFriend(id, name, pictureUrl, alreadyPlays);
    }

    /** Test hook: no account, no friends, logged out, no logged app events. */
    public static void resetDevice() {
        FacebookDevice.reset();
        AccessToken.setCurrentAccessToken(null);
    }
}
