/*
 * Shows a bare progress spinner in a styled dialog that the back key cannot cancel;
 * dismissCPDialog simply closes it.
 */
package com.qualevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.qualevel.gamesdk.util.ResourceMan;

/**
 * The waiting wheel shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, ResourceMan.getStyleId("dialog_style"));
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

	public void dismissCPDialog() {
		dismiss();
	}
}
