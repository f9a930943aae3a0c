package com.qualevel.gamesdk.callback;

/***
 *  分享回调
 */
public abstract class ShareCallback extends SDKCallback{

}
