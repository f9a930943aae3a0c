// Stand-in for InMobi's install referrer receiver: keeps the referrers it was given.
package com.inmobi.commons.analytics.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMAdTrackerReceiver extends BroadcastReceiver {
    private static final List<String> REFERRERS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        REFERRERS.add(intent.getStringExtra("referrer"));
    }

    /** The referrers received; tests read and clear it. */
    public static List<String> referrers() {
        return REFERRERS;
    }
}
