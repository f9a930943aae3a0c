package com.qualevel.gamesdk.callback;

/**
 * 用户中心界面打开、关闭回调
 */
public abstract class UserCenterCallback extends ShowViewCallback {

}
