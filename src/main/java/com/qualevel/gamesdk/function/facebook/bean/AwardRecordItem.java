/*
 * Read-only record of one award claim, read once from a server JSON object.
 */
package com.qualevel.gamesdk.function.facebook.bean;

import org.json.JSONObject;

/**
 * 领奖记录；awardType 2 的奖励是序列号，显示在stateDisplay中
 */
public class AwardRecordItem {
    private final String date;
    private final String name;
    private final String gotAwardType;
    private final int awardType;
    private final String stateDisplay;

    public AwardRecordItem(JSONObject json) {
        date = json.optString("date");
        name = json.optString("name");
        // The field is read from the key "gotType". Missing string keys become empty strings.
        gotAwardType = json.optString("gotType");
        // optInt gives 0 when awardType is missing or not a number.
        awardType = json.optInt("awardType");
        stateDisplay = json.optString("stateDisplay");
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getGotAwardType() {
        return gotAwardType;
    }

    public int getAwardType() {
        return awardType;
    }

    public String getStateDisplay() {
        return stateDisplay;
    }
}
