/*
 * Reads the device's connection state for the SDK and declares the success-or-error callback its
 * requests answer through. hasNetwork and getNetWorkType both start from the active NetworkInfo,
 * and the speed grading reads the telephony network type.
 */
package com.qualevel.gamesdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state, and the callback the SDK's requests answer through.
 */
public class NetUtil {

	public interface DataCallback<T> {
		void callbackSuccess(T paramObject);

		void callbackError(String error);
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no active network, so hasNetwork gives false and
		// getNetWorkType gives "none".
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** "wifi", "4g", "3g", "2g", or "none" without a connection. */
	public static String getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any connected network that is not Wi-Fi is graded by the telephony type. LTE gives "4g",
		// the other types listed in isFastMobileNetwork give "3g", and anything else, UNKNOWN
		// included, gives "2g".
		if (mobileNetworkType(context) == TelephonyManager.NETWORK_TYPE_LTE) {
			return "4g";
		}
		return isFastMobileNetwork(context) ? "3g" : "2g";
	}

	/** Whether the mobile network is 3G or faster. */
	public static boolean isFastMobileNetwork(Context context) {
		switch (mobileNetworkType(context)) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		// LTE is in the fast list too, though getNetWorkType has already returned "4g" for it
		// before asking.
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}

	private static int mobileNetworkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getNetworkType();
		} catch (SecurityException e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}
}
