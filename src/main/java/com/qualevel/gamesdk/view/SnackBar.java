/*
 * Shows a text bar by adding one TextView at full width to the bottom of the activity's content
 * frame. It removes the bar 2.5 seconds later and then calls the optional hide listener.
 */
package com.qualevel.gamesdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar at the bottom of the activity. It hides itself after a short while and then
 * tells its listener.
 */
public class SnackBar {
	private static final long DURATION = 2500;
	private Activity mActivity;
	private TextView mView;
	private OnHideListener mOnHideListener;

	public interface OnHideListener {
		void onHide();
	}

	public SnackBar(Activity activity, String text) {
		mActivity = activity;
		mView = new TextView(activity);
		mView.setText(text);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(0xEE323232);
		mView.setGravity(Gravity.CENTER_VERTICAL);
		mView.setPadding(32, 24, 32, 24);
	}

	public void setOnhideListener(OnHideListener listener) {
		mOnHideListener = listener;
	}

	public void show() {
		final ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
		root.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// The same TextView is added on every show(), so show() must not run again until the view
		// has been removed; a view that still has a parent cannot be added.
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				root.removeView(mView);
				if (mOnHideListener != null) {
					mOnHideListener.onHide();
				}
			}
		}, DURATION);
	}
}
