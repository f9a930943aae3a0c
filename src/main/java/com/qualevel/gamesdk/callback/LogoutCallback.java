/*
 * Logout callback; subclasses must implement onFinished, other BaseCallback hooks stay no-ops.
 */
package com.qualevel.gamesdk.callback;

/**
 * 注销回调
 */
public abstract class LogoutCallback extends BaseCallback {

	@Override
	public abstract void onFinished();
	
}
