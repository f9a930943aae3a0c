package com.qualevel.gamesdk.function.login.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;

import com.qualevel.gamesdk.function.login.presenter.IloginPresenter;
import com.qualevel.gamesdk.util.ResourceMan;

/**
 * Base of the login dialogs: it keeps the context and the login presenter, and builds its views
 * through initView() when it is first shown.
 */
public abstract class IDialog extends Dialog implements View.OnClickListener, TextWatcher {
	protected Context mContext;
	protected IloginPresenter presenter;

	public IDialog(Context context, IloginPresenter presenter) {
		// The theme is looked up by the resource name "dialog_style", so the app must ship a style
		// with that name.
		super(context, ResourceMan.getStyleId("dialog_style"));
		this.mContext = context;
		this.presenter = presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built here, so fields set by initView exist only after the dialog has been
		// shown for the first time.
		initView();
	}

	public abstract void initView();

	/**
	 * Empty so that subclasses only need to implement afterTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
