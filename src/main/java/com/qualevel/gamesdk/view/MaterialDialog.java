/*
 * Wraps an AlertDialog.Builder: the setters fill the builder, and show() creates a fresh
 * AlertDialog each time, applies the outside-touch setting and only then attaches the positive
 * listener.
 */
package com.qualevel.gamesdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * A simple message dialog built by chained calls. The positive button runs its listener and
 * leaves closing the dialog to the caller (dismiss()).
 */
public class MaterialDialog {
	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	private View.OnClickListener mPositiveListener;
	private boolean mCanceledOnTouchOutside = false;

	public MaterialDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public MaterialDialog setTitle(int resId) {
		mBuilder.setTitle(resId);
		return this;
	}

	public MaterialDialog setMessage(int resId) {
		mBuilder.setMessage(resId);
		return this;
	}

	public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
		// The builder gets a null listener so the button exists. The real listener goes on the
		// button after show(), because getButton returns null before the dialog is created.
		mBuilder.setPositiveButton(resId, null);
		mPositiveListener = listener;
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		mCanceledOnTouchOutside = cancel;
		return this;
	}

	public void show() {
		mDialog = mBuilder.create();
		mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
		mDialog.show();
		if (mPositiveListener != null) {
			mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(mPositiveListener);
		}
	}

	public void dismiss() {
		// Calling dismiss() before show() does nothing; after several show() calls it closes only
		// the latest dialog.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
