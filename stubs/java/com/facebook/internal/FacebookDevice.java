package com.facebook.internal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (plain, no network): what the device's Facebook holds. The
 * account and friends are set by a test through FacebookSdk; login, the graph and the dialogs of
 * the stand-in answer from them. By default there is no account and no friend.
 */
public final class FacebookDevice {

    public static final class Friend {
        public final String id;
        public final String name;
        public final String pictureUrl;
        public final boolean alreadyPlays;

        Friend(String id, String name, String pictureUrl, boolean alreadyPlays) {
            this.id = id;
            this.name = name;
            this.pictureUrl = pictureUrl;
            this.alreadyPlays = alreadyPlays;
        }

        /** The id the invitable friends list gives for a friend who does not play yet. */
        public String inviteToken() {
            return "invite-" + id;
        }
    }

    private static String accountId;
    private static String accountName;
    private static String accountPicture;
    private static String businessToken;
    private static final List<Friend> friends = new ArrayList<Friend>();
    private static final List<Bundle> events = new ArrayList<Bundle>();
    private static long sequence;
    private static long activatedAt;

    private FacebookDevice() {
    }

    public static synchronized void setAccount(String id, String name, String pictureUrl, String token) {
        accountId = id;
        accountName = name;
        accountPicture = pictureUrl;
        businessToken = token;
    }

    public static synchronized void addFriend(String id, String name, String pictureUrl, boolean alreadyPlays) {
        friends.add(new Friend(id, name, pictureUrl, alreadyPlays));
    }

    public static synchronized void reset() {
        setAccount(null, null, null, null);
        friends.clear();
        events.clear();
        sequence = 0;
        activatedAt = 0;
    }

    public static synchronized String accountId() {
        return accountId;
    }

    public static synchronized String accountName() {
        return accountName;
    }

    public static synchronized String accountPicture() {
        return accountPicture;
    }

    public static synchronized String businessToken() {
        return businessToken;
    }

    public static synchronized List<Friend> friends() {
        return new ArrayList<Friend>(friends);
    }

    /** Next number for the tokens, posts and requests the stand-in issues. */
    public static synchronized long nextSequence() {
        return ++sequence;
    }

    public static synchronized void logEvent(String name, Double value, Bundle parameters) {
        Bundle event = new Bundle();
        if (parameters != null) {
            event.putAll(parameters);
        }
        event.putString("name", name);
        if (value != null) {
            event.putDouble("value", value);
        }
        events.add(event);
    }

    public static synchronized List<Bundle> events() {
        return new ArrayList<Bundle>(events);
    }

    public static synchronized void setActivatedAt(long millis) {
        activatedAt = millis;
    }

    public static synchronized long activatedAt() {
        return activatedAt;
    }
}
