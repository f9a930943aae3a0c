package com.qualevel.gamesdk.function.login.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import com.qualevel.gamesdk.function.login.presenter.IActivityPresenter;

/**
 * Base of the login screens: a layout that listens to its own clicks and text edits and takes
 * the lifecycle of the activity that shows it.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener,
		TextWatcher, IActivityPresenter {

	public IView(Context context) {
		super(context);
	}

	/**
	 * Empty so that each screen only implements afterTextChanged from TextWatcher.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
