/*
 * WebView that draws a large spinner over its content during page loads, keeps every link inside
 * itself and maps the back key to history navigation. The spinner is a child view with
 * AbsoluteLayout params, placed at a point near the screen centre that is computed once at
 * construction. The chrome client removes the spinner when progress reaches 100 and re-adds it on
 * the next load, and onScrollChanged shifts it by the scroll offset. The context passed in must be
 * an Activity, because the position comes from its window's display metrics.
 */
package com.qualevel.gamesdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {
	/**
	 * Base offset of the spinner in view coordinates, before any scrolling.
	 */
	private int mBarX;
	private int mBarY;

	private void initProgressBar(Context context) {
		pBar = new ProgressBar(context, null,android.R.attr.progressBarStyleLarge);
		DisplayMetrics dm = new DisplayMetrics();
		Activity ac = (Activity) context;
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// measure(0, 0) measures the bar as unspecified so that getMeasuredWidth has a value
		// before layout. Example: on a 1080x1920 display with a measured width of 96, mBarX = 540
		// - 48 = 492. getHeight is still 0 here because the bar has not been laid out, so mBarY =
		// 960 - 0 - 100 = 860.
		pBar.measure(0, 0);
		mBarX = dm.widthPixels / 2 - pBar.getMeasuredWidth() / 2;
		mBarY = dm.heightPixels / 2 - pBar.getHeight() / 2 - 100;
	}

	public ProgressWebView(Context context) {
		super(context);
		initProgressBar(context);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProgressBar(context);
		init(context);
	}

	private ProgressBar pBar;

	/**
	 * initProgressBar must run first, so that pBar exists and mBarX and mBarY are set before the
	 * bar is added.
	 */
	private void init(Context context) {
		initSetting();
		this.addView(pBar, new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, mBarX, mBarY));

		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// barRemoved records that the bar was removed when loading finished, so the next
				// load adds it back.
				if (newProgress == 100) {
					ProgressWebView.this.removeView(pBar);
					barRemoved = true;
				} else {
					// The bar goes back at the base offset, and a later scroll moves it through
					// onScrollChanged.
					if (barRemoved) {
						ProgressWebView.this.removeView(pBar);
						ProgressWebView.this
								.addView(
										pBar,
										new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT, mBarX, mBarY));
					}
					barRemoved = false;
					pBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		setWebChromeClient(wcc);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each link in this view and returns true, which keeps navigation out of
				// other apps.
				loadUrl(url);
				return true;
			}
		};
		setWebViewClient(wvc);
	}

	private boolean barRemoved = false;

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
				// BACK is consumed only on ACTION_DOWN when there is history; otherwise the
				// listener returns false and the key passes to the host.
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

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The bar moves with the scroll offset so it stays centred in view while the page
		// scrolls. This assumes its layout params are AbsoluteLayout.LayoutParams, as set in init.
		AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) pBar
				.getLayoutParams();
		// Example: with mBarY = 860 and a vertical scroll of 300, y becomes 1160, which is still
		// 860 pixels down the visible area.
		alp.x = l + mBarX;
		alp.y = t + mBarY;
		pBar.setLayoutParams(alp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
