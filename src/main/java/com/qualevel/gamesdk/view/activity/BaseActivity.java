/*
 * Template base activity whose onCreate runs four abstract steps in a fixed order: layout, view
 * lookup, listeners, then logic. It also provides a helper that hides the soft keyboard.
 */
package com.qualevel.gamesdk.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 *
 * @ClassName: BaseActivity
 * @Description: Base activity implementation
 * 
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The order matters: views looked up in the no-argument findViewById() hook would come back
	 * null before setContentView has set the layout.
	 */
	private void initViews() {
		setContentView();
		findViewById();
		setListener();
		processLogic();
	}

	protected abstract void setContentView();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	/**
	 * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves the keyboard open if the user
	 * forced it open.
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
