package com.qualevel.gamesdk.callback;

/***
 * 打开游戏公告界面回调
 */
public abstract class NoticeCallback extends ShowViewCallback {

}
