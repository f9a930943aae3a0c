/*
 * Mutable holder for one friend's token, name and picture, filled through setters. Each field
 * stays null until it is set.
 */
package com.qualevel.gamesdk.function.facebook.bean;

/**
 * 可邀请的Facebook好友
 */
public class Friend {
    private String token;
    private String name;
    private String picture;

    /**
     * Returns whatever was last passed to setToken.
     */
    public String getTokenId() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
