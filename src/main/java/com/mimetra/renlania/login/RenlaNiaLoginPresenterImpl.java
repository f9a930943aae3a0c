/*
 * Implements the SDK login presenter by sending each user action either to the SDK's web-view
 * launcher or to a LoginManager owned by this presenter. The three page-opening methods all start
 * the same browser-type web view with the custom web type and differ only in the URL the caller
 * passes. Register and login calls go straight to LoginManager together with the caller's
 * ResultCallback, so results reach the view directly. Of the lifecycle hooks, only
 * onActivityResult does any work: it forwards to LoginManager's fbOnActivityResult.
 */
package com.mimetra.renlania.login;

import android.app.Activity;
import android.content.Intent;

import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.login.LoginManager;
import com.qualevel.gamesdk.function.login.ResultCallback;
import com.qualevel.gamesdk.function.login.presenter.IloginPresenter;
import com.qualevel.gamesdk.util.WebViewUtil;

public class RenlaNiaLoginPresenterImpl implements IloginPresenter {
	public static final String TAG = RenlaNiaLoginPresenterImpl.class
			.getSimpleName();
	private LoginManager loginManager;
	private Activity mActivity = null;

	public RenlaNiaLoginPresenterImpl(Activity activity) {
		mActivity = activity;
		// Each presenter creates its own LoginManager, and onActivityResult below forwards to this
		// same instance, so a login started through this presenter and the later activity result
		// meet in one object.
		loginManager = new LoginManager();
	}

	@Override
	public void showService(Activity activity, String url) {
		AtlasGameSDK.startWebViewActivity(activity, url, IntentType.BROWERS_TYPE,
				WebViewUtil.WebType.CUSTOM);
	}

	@Override
	public void showPrivacy(Activity activity, String url) {
		AtlasGameSDK.startWebViewActivity(activity, url, IntentType.BROWERS_TYPE,
				WebViewUtil.WebType.CUSTOM);
	}

	@Override
	public void showFindPwdDialog(Activity activity, String url) {
		// The find-password action opens a web page, not a native dialog; the login view builds
		// this URL from the passport base URL and the app language.
		AtlasGameSDK.startWebViewActivity(activity, url, IntentType.BROWERS_TYPE,
				WebViewUtil.WebType.CUSTOM);
	}

	@Override
	public void doRegisterAction(Activity activity, String username,
			String pwd, ResultCallback callback) {
		loginManager.doRegisterAction(activity, username, pwd, callback);
	}

	@Override
	public void login(Activity activity, UserType type, String name,
			String pwd, ResultCallback callback) {
		loginManager.login(activity, type, name, pwd, callback);
	}

	@Override
	public void close(Activity activity) {
		AtlasGameSDK.close(activity);
	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// The login view's onActivityResult calls this method. Without this forwarding, results
		// delivered to the hosting Activity would never reach LoginManager.
		loginManager.fbOnActivityResult(activity, requestCode, resultCode,
				data);
	}

	@Override
	public void onRestart(Activity activity) {

	}
}
