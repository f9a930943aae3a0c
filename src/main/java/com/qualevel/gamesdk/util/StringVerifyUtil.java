package com.qualevel.gamesdk.util;

/**
 * Checks on text the SDK reads: empty values and the register form's passwords.
 */
public class StringVerifyUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * The password and its confirmation must be the same.
	 */
	public static boolean isPasswdLegal(String passwd, String confirm) {
		// A null password fails. A null confirmation also fails, since equals(null) is false.
		return passwd != null && passwd.equals(confirm);
	}
}
