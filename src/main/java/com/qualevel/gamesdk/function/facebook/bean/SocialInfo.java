/*
 * Holds the social-center settings read from one JSON object: the accepted count, the Facebook and
 * LINE share states, the fans page and the invite and notice texts. Only the two share states can
 * change after construction, through their setters, so they can be updated without parsing again.
 */
package com.qualevel.gamesdk.function.facebook.bean;

import org.json.JSONObject;

/**
 * 社交中心基础信息；分享状态 0 未分享，1 已分享未领取，2 已领取
 */
public class SocialInfo {
    private final int acceptNum;
    private int shareStatusF;
    private int shareStatusL;
    private final String fansPage;
    private final String inviteTitle;
    private final String inviteMessage;
    private final String noticeTitle;
    private final String noticeMessage;

    public SocialInfo(JSONObject json) {
        // optInt and optString do not throw on a missing key. An absent number reads as 0, which
        // is "not shared" for the states, and an absent text reads as an empty string, so a
        // partial answer still builds.
        acceptNum = json.optInt("acceptNum");
        shareStatusF = json.optInt("facebookShareStatus");
        shareStatusL = json.optInt("lineShareStatus");
        fansPage = json.optString("fansPage");
        inviteTitle = json.optString("inviteTitle");
        inviteMessage = json.optString("inviteMessage");
        noticeTitle = json.optString("noticeTitle");
        noticeMessage = json.optString("noticeMessage");
    }

    public int getAcceptNum() {
        return acceptNum;
    }

    public int getShareStatusF() {
        return shareStatusF;
    }

    public void setShareStatusF(int shareStatusF) {
        this.shareStatusF = shareStatusF;
    }

    public int getShareStatusL() {
        return shareStatusL;
    }

    public void setShareStatusL(int shareStatusL) {
        this.shareStatusL = shareStatusL;
    }

    public String getFansPage() {
        return fansPage;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }
}
