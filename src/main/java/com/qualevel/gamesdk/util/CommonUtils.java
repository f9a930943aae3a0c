package com.qualevel.gamesdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, app and text helpers the SDK's requests and screens use.
 */
public class CommonUtils {

	/** The app's version code as text, "0" if the package can't be read. */
	public static String getVersionCode(Context context) {
		try {
			// Only NameNotFoundException is caught, so a package that can't be read gives "0" and
			// never throws.
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public static String getSystemTimeMillis() {
		// Milliseconds since the epoch, as text. The signs hash this exact string, so the same
		// value must also be sent as the time stamp.
		return String.valueOf(System.currentTimeMillis());
	}

	/** The request signs: MD5 of the text, 32 lower-case hex digits. */
	public static String getMd5EncryptionStr(String text) {
		return MD5Util.getMd5(text);
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getSystemCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getDevicePlate() {
		return "android";
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never null, so callers can concatenate it or put it into request params without a check.
		return id == null ? "" : id;
	}

	/** The IMEI, or "" where the device does not give it to the app. */
	public static String getDeviceId(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** The Google advertising id, or "" when Play services can't give one. Blocks: call it off the main thread. */
	public static String getGoogleAdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			return "";
		}
	}

	public static void showToast(Context context, String text) {
		// Toast needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Each top-level key of the JSON with its value as text; bad JSON gives an empty map. */
	public static Map<String, String> jsonString2Map(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Nested objects and arrays become their JSON text.
				map.put(key, object.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/** The publish platform written in the named assets file, or "" when the app ships none. */
	public static String getpublishPlatformFromAssets(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			// The \A delimiter makes the whole stream one token, so next() reads the entire file.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			// An empty file has no token, hence the hasNext check. Trimming drops a trailing
			// newline.
			String text = scanner.hasNext() ? scanner.next().trim() : "";
			scanner.close();
			return text;
		} catch (IOException e) {
			return "";
		}
	}
}
