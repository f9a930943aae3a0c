package com.qualevel.gamesdk.callback;

/**
 * SDK初始化回调接口
 * 
 */
public abstract class InitCallback extends SDKCallback {

}
