package com.qualevel.gamesdk.callback;

/**
 * 登录回调
 */
public abstract class LoginCallback extends SDKCallback {

}
