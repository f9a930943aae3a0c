/*
 * Lists the activity lifecycle callbacks, plus activity results, that a presenter receives along
 * with the host Activity so it can follow that screen.
 */
package com.qualevel.gamesdk.function.login.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * 系统生命周期接口
 */
public interface IActivityPresenter {
	void onCreate(Activity activity);
	void onRestart(Activity activity);
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onStop(Activity activity);
	void onPause(Activity activity);
	void onDestroy(Activity activity);
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
