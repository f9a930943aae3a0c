package com.ad.sdk;

import android.app.Activity;
import android.content.Context;

import com.ad.sdk.config.ADConfig;
import com.ad.sdk.inmobi.InMobiManager;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

/**
 * Hands the game activity's lifecycle to each ad and tracking network the config switched on:
 * AdWords reports the install conversion, AppsFlyer starts tracking, Chartboost follows every
 * lifecycle step, InMobi starts through InMobiManager.
 */
public class ADManager {
	/**
	 * Holds the manager from the last init. Each later init replaces it. getInstance fills it with
	 * an all-off config if it is read before any init.
	 */
	private static ADManager instance;

	private final ADConfig config;
	private final InMobiManager inMobiManager;

	private ADManager(ADConfig config) {
		this.config = config;
		// InMobi is decided once, here. The other networks read config on every call, so later
		// changes to the passed ADConfig reach them but not InMobi.
		this.inMobiManager = config.inMobi ? new InMobiManager(config.inMobiAppId) : null;
	}

	public static synchronized void init(ADConfig config) {
		// A caller that kept an earlier manager still uses that manager's own config.
		instance = new ADManager(config);
	}

	/** The manager of the last init; before any init, one with every network off. */
	public static synchronized ADManager getInstance() {
		if (instance == null) {
			instance = new ADManager(new ADConfig());
		}
		return instance;
	}

	public void onCreate(Activity activity) {
		if (config.adWords) {
			// The install conversion is reported once per install (not repeatable).
			AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(),
					config.adWordsAppId, config.adWordsInstallLabel, config.adWordsInstallValue, false);
		}
		if (config.appsFlyer) {
			AppsFlyerLib.getInstance().startTracking(activity.getApplication(), config.appsFlyerKey);
		}
		if (config.chartBoost) {
			// Chartboost gets its ids before its onCreate is forwarded.
			Chartboost.startWithAppId(activity, config.chartBoostAppId, config.chartBoostSignature);
			Chartboost.onCreate(activity);
		}
		if (inMobiManager != null) {
			inMobiManager.onCreate(activity);
		}
	}

	public void onStart(Activity activity) {
		if (config.chartBoost) {
			Chartboost.onStart(activity);
		}
	}

	public void onResume(Activity activity) {
		if (config.chartBoost) {
			Chartboost.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		if (config.chartBoost) {
			Chartboost.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		if (config.chartBoost) {
			Chartboost.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (config.chartBoost) {
			Chartboost.onDestroy(activity);
		}
	}

	/** AppsFlyer's id for this install, or "" when AppsFlyer is off. */
	public String getAppsFlyerUniqueId(Context context) {
		return config.appsFlyer ? AppsFlyerLib.getInstance().getAppsFlyerUID(context) : "";
	}
}
