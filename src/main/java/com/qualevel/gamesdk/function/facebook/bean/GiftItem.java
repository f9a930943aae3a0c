/*
 * Read-only reward entry read once from a server JSON object. Its keys rewardId, reward and state
 * do not match the getter names.
 */
package com.qualevel.gamesdk.function.facebook.bean;

import org.json.JSONObject;

/**
 * 邀请奖励：达到targetCount个邀请可领取；state 0 未达成，1 可领取，2 已领取
 */
public class GiftItem {
    private final int id;
    private final String name;
    private final String rewardText;
    private final double targetCount;
    private final int rewardState;

    public GiftItem(JSONObject json) {
        id = json.optInt("rewardId");
        name = json.optString("name");
        rewardText = json.optString("reward");
        // optDouble gives NaN, not 0, when targetCount is missing or not a number, and every
        // comparison with NaN is false.
        targetCount = json.optDouble("targetCount");
        // A missing state reads as 0 through optInt.
        rewardState = json.optInt("state");
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRewardText() {
        return rewardText;
    }

    public double getTargetCount() {
        return targetCount;
    }

    public int getRewardState() {
        return rewardState;
    }

    @Override
    public String toString() {
        return "GiftItem{rewardId=" + id + ", name=" + name + ", targetCount=" + targetCount + ", state=" + rewardState + "}";
    }
}
