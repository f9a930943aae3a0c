package com.qualevel.gamesdk.crop.activity;

import android.content.Intent;

import com.mimetra.renlania.view.RenlaNiaLoginView;
import com.qualevel.gamesdk.view.activity.BaseActivity;

/**
 * The login screen: shows the RenlaNia login view and hands it the activity results (Facebook
 * login answers through them).
 */
public class SDKLoginActivity extends BaseActivity {
	private RenlaNiaLoginView loginView;

	@Override
	protected void setContentView() {
		// loginView is assigned only here, and onActivityResult forwards to it, so this must have
		// run before a result arrives.
		loginView = new RenlaNiaLoginView(this);
		setContentView(loginView);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loginView.onActivityResult(this, requestCode, resultCode, data);
	}
}
