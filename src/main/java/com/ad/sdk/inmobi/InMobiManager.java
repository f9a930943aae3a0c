package com.ad.sdk.inmobi;

import android.app.Activity;

import com.inmobi.commons.InMobi;

public class InMobiManager {

    private String mAppId;
	public InMobiManager(String appId) {
        this.mAppId = appId;
	}

	/**
	 * Initializes InMobi with the app id and enables debug logging.
	 * 
	 * @param activity
	 * 
	 */
	public void onCreate(Activity activity) {
		// Must run before other InMobi calls; debug logging is then enabled for every build that
		// uses this manager.
		InMobi.initialize(activity, mAppId);
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
	}
}
