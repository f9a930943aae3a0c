// Stand-in for AdWords conversion tracking: records each conversion; one that is not repeatable is reported once per install.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    private static final List<String> REPORTED = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        SharedPreferences prefs = context.getSharedPreferences("standin_adwords", Context.MODE_PRIVATE);
        String key = conversionId + "/" + label;
        if (!isRepeatable) {
            if (prefs.getBoolean(key, false)) {
                return;
            }
            prefs.edit().putBoolean(key, true).commit();
        }
        REPORTED.add(key + " " + value);
    }

    /** The conversions reported, each "id/label value"; tests read and clear it. */
    public static List<String> reported() {
        return REPORTED;
    }
}
