/*
 * Receives broadcasts and, for the install-referrer action only, hands the same context and intent
 * first to the InMobi tracker receiver and then to the Google conversion-tracking receiver, each
 * created fresh for that broadcast.
 */
package com.ad.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver;

public class ADBroadcastReceiver extends BroadcastReceiver {

	private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	private static final String TAG = "ADBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored.
		if (action.equals(INSTALL_REFERRER)) {
			Log.i(TAG, "INSTALL_REFERRER");
			
			IMAdTrackerReceiver inmobi = new IMAdTrackerReceiver();
			inmobi.onReceive(context, intent);

            InstallReceiver google = new InstallReceiver();
            google.onReceive(context, intent);
		}
	}

}
