/*
 * WebView that shows a progress dialog while pages load, keeps every link inside itself and turns
 * the back key into history navigation. Each constructor creates the dialog before calling init,
 * because init shows it at once. The chrome client then dismisses or re-shows the dialog as
 * progress changes.
 */
package com.qualevel.gamesdk.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PBDWebView extends WebView {
	private void initDialog(Context context) {
		mDialog = new ProgressDialog(context);
	}

	public PBDWebView(Context context) {
		super(context);
		initDialog(context);
		init(context);
	}

	public PBDWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDialog(context);
		init(context);
	}

	private ProgressDialog mDialog;

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		initSetting();
		mDialog.show();
		// Dismisses the dialog at 100 and shows it again for any lower progress, so each new
		// navigation brings the dialog back.
		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mDialog.dismiss();
				} else {
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		setWebChromeClient(wcc);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(url);
				return true;
			}
		};
		setWebViewClient(wvc);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		WebSettings setting = this.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setSupportMultipleWindows(true);
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setDomStorageEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollbarOverlay(true);
		OnKeyListener okl = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// BACK is consumed only on ACTION_DOWN when there is history to go back to.
				// Otherwise the listener returns false and the host handles the key, for example
				// by closing the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
						goBack();
						result = true;
					}
				}
				return result;
			}
		};
		this.setOnKeyListener(okl);
	}
}
