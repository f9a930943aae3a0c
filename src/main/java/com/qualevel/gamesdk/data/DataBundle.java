/*
 * Stores string pairs given as alternating key and value arguments and returns values by key.
 */
package com.qualevel.gamesdk.data;

import java.util.HashMap;

public class DataBundle {
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    private HashMap<String, String> map = null;

    public DataBundle(String... datas) {
        map = new HashMap<String, String>();
        final int len = datas.length;
        // Reads whole pairs only, so ("a","1","b") stores a=1 and ignores the trailing b.
        for (int i = 0; i < len / 2; i++) {
            map.put(String.valueOf(datas[2 * i]), datas[2 * i + 1]);
        }
    }

    public String getStringValue(String key) {
        return map != null ? map.get(key) : null;
    }
}
