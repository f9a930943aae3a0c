// Stand-in for a Google Analytics tracker: each send adds the hit, with tracking id and screen, to the sent list.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sent;
    private String screenName;

    Tracker(String trackingId, List<Map<String, String>> sent) {
        this.trackingId = trackingId;
        this.sent = sent;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        sent.add(hit);
    }
}
