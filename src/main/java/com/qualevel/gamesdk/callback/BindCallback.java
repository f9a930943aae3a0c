package com.qualevel.gamesdk.callback;

/**
 * 绑定/更新回调
 */
public abstract class BindCallback extends SDKCallback {

}
