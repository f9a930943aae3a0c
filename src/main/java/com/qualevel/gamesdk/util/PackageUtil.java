/*
 * Returns the Base64 text of a SHA-1 digest ("SHA") of this package's first signing signature, or
 * null when the package lookup or the digest algorithm fails.
 */
package com.qualevel.gamesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageUtil {
	public static String getKeyHash(Context context) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// The return inside the loop means only the first signature is hashed; an empty array
			// falls through to null.
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
		}
		return null;
	}

}
