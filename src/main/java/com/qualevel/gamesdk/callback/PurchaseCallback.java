package com.qualevel.gamesdk.callback;

/**
 * 支付回调
 */
public abstract class PurchaseCallback extends SDKCallback {

}
