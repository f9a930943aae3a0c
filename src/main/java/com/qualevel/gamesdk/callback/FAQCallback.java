package com.qualevel.gamesdk.callback;

/**
 * FAQ界面打开、关闭回调
 */
public abstract class FAQCallback extends ShowViewCallback {

}
