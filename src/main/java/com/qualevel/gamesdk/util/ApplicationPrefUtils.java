/*
 * Wraps Android SharedPreferences in static getters and setters for device identifiers,
 * first-start and retention flags, login settings, a saved account list, locale and payment flags.
 * Most values live in the default preferences file under the fixed key constants below. The
 * account list lives in Constant.SETTINGS_FILE, and third-party payment flags live in the
 * UpgradeAppBillingCache file. The generic setBoolean/getString helpers accept any file name.
 * Every setter writes with commit(), so it blocks until the write finishes, and its boolean result
 * is discarded.
 */
package com.qualevel.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.UserType;

/**
 * Holds no instance state; each call looks its preferences file up again by name, so all readers
 * and writers of a key meet only through that file.
 */
public class ApplicationPrefUtils {
    public static final String TAG = "ApplicationPrefUtils";

    /**
     * Key names inside the default preferences file; despite the PREFIX_ naming, these are used as
     * whole keys, and only makeAccountSpecificPrefKey would append a user name to one.
     */
    public static final String PREFIX_DEVICE_TYPE = "DEVICE_TYPE";
    public static final String PREFIX_GOOGLE_ID = "ADID";
    public static final String PREFIX_UNENCRYPTION_ANDROIDID = "UEANDROIDID";
    public static final String PREFIX_ANDROIDID = "ANDROIDID";
    public static final String PREFIX_IMEI = "IMEI";
    public static final String PREFIX_VERSIONCODE = "VERSION_CODE";
    public static final String PREFIX_FIRSTSTART = "FIRST_START";
    public static final String PREFIX_FIRSTSTART_TIME = "FIRST_START_TIME";
    public static final String PREFIX_RETENTION_1 = "RATE1DAY_FLAG";
    public static final String PREFIX_RETENTION_3 = "RATE3DAY_FLAG";
    public static final String PREFIX_FIRSTLOGIN = "FIRST_LOGIN";
    /**
     * SERVER_CODE backs both the ServerCode and the SID accessor pairs, so writing through one
     * changes what the other reads.
     */
    public static final String PREFIX_SERVERCODE = "SERVER_CODE";
    public static final String PREFIX_USERLEVEL = "USER_LEVEL";
    public static final String PREFIX_PASSWORD = "PASSWORD";
    public static final String PREFIX_USERNAME = "USERNAME";
    public static final String PREFIX_AUTOLOGINFLAG = "AUTOLOGIN";
    public static final String PREFIX_REMEMBER_ACCOUNT = "remember_account";
    public static final String PREFIX_USERTYPE = "USERTYPE";
    public static final String KEY_ACCOUNTS = "accounts";
    /**
     * Counts comma-separated tokens, not accounts: each account takes two tokens (name and
     * password), so addAccountInfo keeps at most five accounts.
     */
    public static final int LIMIT_ACCOUNTS = 10;

    /**
     * Default preferences file of the app, shared by most keys in this class.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Opens a separately named file in MODE_PRIVATE, so it is readable only by this app's user id.
     */
    public static SharedPreferences getSharedPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Builds a per-user key by appending the user name to a prefix, e.g. PASSWORD and bob give
     * PASSWORDbob.
     */
    private static String makeAccountSpecificPrefKey(String userName, String prefix) {
        return prefix + userName;
    }

    public static void setDeviceType(Context context, String sDeviceType) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_DEVICE_TYPE, sDeviceType).commit();
    }

    public static String getDeviceType(Context context) {
        return getSharedPreferences(context).getString(PREFIX_DEVICE_TYPE, null);
    }

    public static void setGoogleAdveriseId(Context context, String googleAdvertisingId) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_GOOGLE_ID, googleAdvertisingId).commit();
    }

    public static String getGoogleAdveriseId(Context context) {
        return getSharedPreferences(context).getString(PREFIX_GOOGLE_ID, null);
    }

    public static void setUEAndroidId(Context context, String ueAndroidId) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_UNENCRYPTION_ANDROIDID, ueAndroidId).commit();
    }

    public static String getUEAndroidId(Context context) {
        return getSharedPreferences(context).getString(PREFIX_UNENCRYPTION_ANDROIDID, null);
    }

    public static void setAndroidId(Context context, String androidId) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_ANDROIDID, androidId).commit();
    }

    public static String getAndroidId(Context context) {
        return getSharedPreferences(context).getString(PREFIX_ANDROIDID, null);
    }

    public static void setDeviceIMEI(Context context, String imei) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_IMEI, imei).commit();
    }

    public static String getDeviceIMEI(Context context) {
        return getSharedPreferences(context).getString(PREFIX_IMEI, null);
    }

    public static void setFirstStartFlag(Context context, boolean firstStartFlag) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_FIRSTSTART, firstStartFlag).commit();
    }

    public static boolean getFirstStartFlag(Context context) {
        // Reads false until setFirstStartFlag has written the key, so a fresh install reads false.
        return getSharedPreferences(context).getBoolean(PREFIX_FIRSTSTART, false);
    }

    public static void setFirstLoginFlag(Context context, int firstLoginFlag) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_FIRSTLOGIN, firstLoginFlag).commit();
    }

    /**
     * On an upgrade this returns 1 without rewriting FIRST_LOGIN, so after that one call the
     * previously stored value is returned again; a never-written key also gives 1.
     */
    public static int getFirstLoginFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        //Application upgrade,force reset as 1
        return isUpdate(context) ? 1 : sp.getInt(PREFIX_FIRSTLOGIN, 1);
    }

    /**
     * Compares the running build's version code with the last saved one and saves the higher
     * current code, so only the first call after an install or upgrade returns true. Example: on a
     * fresh install the saved value defaults to 0, so current 5 > 0 returns true and stores 5; the
     * next call sees 5 > 5 and returns false.
     */
    private static boolean isUpdate(Context context) {
        int savedVersionCode = getVersionCode(context);
        // Integer.valueOf parses the string from CommonUtils; a non-numeric string throws
        // NumberFormatException up through getFirstLoginFlag.
        int currVersionCode = Integer.valueOf(CommonUtils.getVersionCode(context));
        boolean isUpdate = false;
        // A lower current code, as after a downgrade, is neither reported nor saved, so the stored
        // code stays at the higher value.
        if (currVersionCode > savedVersionCode) {
            setVersionCode(context, currVersionCode);
            isUpdate = true;
        }
        return isUpdate;
    }

    private static void setVersionCode(Context context, int versionCode) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_VERSIONCODE, versionCode).commit();
    }

    private static int getVersionCode(Context context) {
        return getSharedPreferences(context).getInt(PREFIX_VERSIONCODE, 0);
    }

    /**
     * Stored exactly as given; no time format is imposed here.
     */
    public static void setFirstStartTime(Context context, String FirstStartTime) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_FIRSTSTART_TIME, FirstStartTime).commit();
    }

    public static String getFirstStartTime(Context context) {
        return getSharedPreferences(context).getString(PREFIX_FIRSTSTART_TIME, null);
    }

    public static void setRATE1DAY_FLAG(Context context, boolean sendFlag) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_RETENTION_1, sendFlag).commit();
    }

    public static boolean getRATE1DAY_FLAG(Context context) {
        return getSharedPreferences(context).getBoolean(PREFIX_RETENTION_1, false);
    }

    public static void setRATE3DAY_FLAG(Context context, boolean sendFlag) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_RETENTION_3, sendFlag).commit();
    }

    public static boolean getRATE3DAY_FLAG(Context context) {
        return getSharedPreferences(context).getBoolean(PREFIX_RETENTION_3, false);
    }

    public static void setServerCode(Context context, String ServerCode) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_SERVERCODE, ServerCode).commit();
    }

    public static String getServerCode(Context context) {
        return getSharedPreferences(context).getString(PREFIX_SERVERCODE, null);
    }

    /**
     * Writes the same SERVER_CODE key as setServerCode.
     */
    public static void setSID(Context context, String ServerCode) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_SERVERCODE, ServerCode).commit();
    }

    public static String getSID(Context context) {
        return getSharedPreferences(context).getString(PREFIX_SERVERCODE, null);
    }

    public static void setUserLevel(Context context, int userLevel) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_USERLEVEL, userLevel).commit();
    }

    public static int getUserLevel(Context context) {
        return getSharedPreferences(context).getInt(PREFIX_USERLEVEL, 0);
    }

    public static void setRememberPwdData(Context context, String sRemeberPwd) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_PASSWORD, sRemeberPwd).commit();
    }

    /**
     * The second argument is not read; returns the stored password, or an empty string if none was
     * saved.
     */
    public static String getRememberPwdData(Context context, String sRemeberPwd) {
        return getSharedPreferences(context).getString(PREFIX_PASSWORD, "");
    }

    public static void setRememberUserData(Context context, String sRemeberUser) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_USERNAME, sRemeberUser).commit();
    }

    /**
     * The second argument is not read; returns the stored user name, or an empty string if none
     * was saved.
     */
    public static String getRememberUserData(Context context, String sRemeberUser) {
        return getSharedPreferences(context).getString(PREFIX_USERNAME, "");
    }

    public static void setUserType(Context context, String userType) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_USERTYPE, userType).commit();
    }

    /**
     * The second argument is not read; every user shares the single USERTYPE key.
     */
    public static UserType getUserType(Context context, String sRemeberUser) {
        SharedPreferences sp = getSharedPreferences(context);
        // When nothing was saved, NORMAL_TYPE's string form is the fallback name, and
        // UserType.toUserType maps the name back to a value.
        String userTypeName = sp.getString(PREFIX_USERTYPE, UserType.NORMAL_TYPE.toString());
        return UserType.toUserType(userTypeName);
    }

    public static void setAutoLoginFlag(Context context, boolean autoLogin) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_AUTOLOGINFLAG, autoLogin).commit();
    }

    /**
     * The second argument is not read; returns false until setAutoLoginFlag has stored a value.
     */
    public static boolean getAutoLoginFlag(Context context, String sRemeberUser) {
        return getSharedPreferences(context).getBoolean(PREFIX_AUTOLOGINFLAG, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setRememberAccount(Context context, Boolean bool) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_REMEMBER_ACCOUNT, bool).commit();
    }

    public static boolean getRememberAccount(Context context) {
        return getSharedPreferences(context).getBoolean(PREFIX_REMEMBER_ACCOUNT, false);
    }

    // Accounts are stored as a comma-separated list of name,password pairs, newest first; an
    // account that is added again moves to the front with its new password.
    public static void addAccountInfo(Context context, String userName, String pwd) {
        // Runs before the read below, so the length check counts the list without this user.
        // delAccountInfo commits its own write, so the read that follows sees the shortened list.
        delAccountInfo(context, userName);
        SharedPreferences sp = getSharedPreferences(context, Constant.SETTINGS_FILE);
        String orginal = sp.getString(KEY_ACCOUNTS, null);
        SharedPreferences.Editor editor = sp.edit();
        if (orginal != null) {
            // split drops the trailing empty token left by the final comma, so "a,1,b,2," gives
            // four tokens.
            String[] aInfoArray = orginal.split(",");
            // Under ten tokens (fewer than five accounts), the new pair is simply prepended, e.g.
            // "a,1," becomes "new,p,a,1,".
            if (aInfoArray.length < LIMIT_ACCOUNTS) {
                orginal = userName + "," + pwd + "," + orginal;
                editor.putString(KEY_ACCOUNTS, orginal);
            } else {
                // At ten or more tokens, the new pair is followed by only the first eight old
                // tokens, so the four newest older accounts survive and the oldest pair is
                // dropped, leaving five accounts again.
                StringBuffer sb = new StringBuffer();
                sb.append(userName).append(",");
                sb.append(pwd).append(",");
                for (int i = 0; i < LIMIT_ACCOUNTS - 2; i++) {
                    sb.append(aInfoArray[i]).append(",");
                }
                editor.putString(KEY_ACCOUNTS, sb.toString());
            }
        } else {
            // The first entry also ends with a comma, matching the form every other write
            // produces.
            editor.putString(KEY_ACCOUNTS, userName + "," + pwd + ",");
        }
        editor.commit();
    }

    /**
     * Rebuilds the list from whole name/password pairs and skips every pair whose name equals
     * userName. Tokens are read two at a time, so names and passwords must not contain commas, or
     * the pairing shifts.
     */
    public static void delAccountInfo(Context context, String userName) {
        SharedPreferences sp = getSharedPreferences(context, Constant.SETTINGS_FILE);
        String orginal = sp.getString(KEY_ACCOUNTS, null);
        SharedPreferences.Editor editor = sp.edit();
        if (orginal != null) {
            String[] aInfoArray = orginal.split(",");
            // Zero or one token, such as the single empty token left after the last account is
            // deleted, holds no pair, and nothing is written.
            if (aInfoArray.length > 1) {
                StringBuffer sb = new StringBuffer();
                // The condition i + 1 < length stops before a lone trailing token, which is then
                // left out of the rebuilt string.
                for (int i = 0; i + 1 < aInfoArray.length; i += 2) {
                    if (!aInfoArray[i].equals(userName)) {
                        sb.append(aInfoArray[i]).append(",");
                        sb.append(aInfoArray[i + 1]).append(",");
                    }
                }
                // If every pair matched, the stored value becomes the empty string rather than
                // being removed.
                editor.putString(KEY_ACCOUNTS, sb.toString());
                editor.commit();
            }
        }
    }

    /**
     * Returns the flat token array, with names at even indexes and passwords at odd ones, newest
     * first. Returns null if the list was never written; an empty stored string gives an array
     * holding one empty token.
     */
    public static String[] getAccountInfo(Context context) {
        String accountInfo = getSharedPreferences(context, Constant.SETTINGS_FILE).getString(KEY_ACCOUNTS, null);
        return accountInfo != null ? accountInfo.split(",") : null;
    }

    public static String getPublishPlatform(Context context) {
        // PREFIX_PUBLISH_PLATFORM is declared further down; a method body may refer to a static
        // field declared later.
        return getSharedPreferences(context).getString(PREFIX_PUBLISH_PLATFORM, null);
    }

    public static void setPublishPlatform(Context context, String publishPlatform) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_PUBLISH_PLATFORM, publishPlatform).commit();
    }

    public static final String PREFIX_LOCALE = "LOCALE";
    public static final String PREFIX_PUBLISH_PLATFORM = "PUBLISH_PLATFORM";

    public static void setSDKLocale(Context context, int locale) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_LOCALE, locale).commit();
    }

    public static int getSDKLocale(Context context) {
        // Defaults to 0 when no locale has been stored; the meaning of each int is left to
        // callers.
        return getSharedPreferences(context).getInt(PREFIX_LOCALE, 0);
    }

    /**
     * Name of a separate preferences file, so payment flags never clash with keys in the default
     * file.
     */
    public static final String UPGRADE_APPBILLING_CACHE = "UpgradeAppBillingCache";

    /**
     * The key is chosen by the caller; getThridPayMentStatus reports false for any key that was
     * never set.
     */
    public static void setThridPayMentStatus(Context context, String key, boolean status) {
        SharedPreferences sp = getSharedPreferences(context, UPGRADE_APPBILLING_CACHE);
        sp.edit().putBoolean(key, status).commit();
    }

    public static boolean getThridPayMentStatus(Context context, String key) {
        return getSharedPreferences(context, UPGRADE_APPBILLING_CACHE).getBoolean(key, false);
    }

    /**
     * Generic access to any named private preferences file, for keys outside the fixed constants
     * above.
     */
    public static void setBoolean(Context context, String prefName, String prefKey, boolean status) {
        SharedPreferences sp = getSharedPreferences(context, prefName);
        sp.edit().putBoolean(prefKey, status).commit();
    }

    public static boolean getBoolean(Context context, String prefName, String prefKey, boolean defaultvalue) {
        SharedPreferences sp = getSharedPreferences(context, prefName);
        return sp.getBoolean(prefKey, defaultvalue);
    }

    public static void setString(Context context, String prefName, String prefKey, String value) {
        SharedPreferences sp = getSharedPreferences(context, prefName);
        sp.edit().putString(prefKey, value).commit();
    }

    public static String getString(Context context, String prefName, String prefKey, String defaultvalue) {
        SharedPreferences sp = getSharedPreferences(context, prefName);
        return sp.getString(prefKey, defaultvalue);
    }
}
