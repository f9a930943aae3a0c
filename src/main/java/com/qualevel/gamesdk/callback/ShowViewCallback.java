/*
 * Subclasses must implement onViewShow and onViewDismiss; onResult and onFinished stay no-ops.
 */
package com.qualevel.gamesdk.callback;

/**
 * 界面打开、关闭回调
 */
public abstract class ShowViewCallback extends BaseCallback {

    @Override
    public abstract void onViewShow();

    @Override
    public abstract void onViewDismiss();
}
