package com.qualevel.gamesdk.crop.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.WebViewUtil;
import com.qualevel.gamesdk.view.CustomWebSiteWindow;
import com.qualevel.gamesdk.view.activity.BaseActivity;

/**
 * Shows one SDK web page in a CustomWebSiteWindow: the "url" extra when given, otherwise the
 * parameters WebViewUtil builds for the "webview_type" extra.
 */
public class WebViewActivity extends BaseActivity {
	private WebViewUtil.WebType mWebType;
	private String mUrl;
	private CustomWebSiteWindow mWindow;

	@Override
	protected void setContentView() {
		Intent intent = getIntent();
		mWebType = (WebViewUtil.WebType) intent.getSerializableExtra(Constant.WEB_TYPE);
		// A non-empty "url" extra takes precedence over the web type. The type is still read,
		// because finish checks it to notify the user center.
		mUrl = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(mUrl)) {
			mWindow = new CustomWebSiteWindow(this, mUrl);
		} else {
			mWindow = new CustomWebSiteWindow(this, WebViewUtil.getParamsMap(this, mWebType),
					WebViewUtil.getViewTitle(this, mWebType));
		}
		setContentView(mWindow);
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

	/**
	 * The window's back: the page goes back while it has history, otherwise the window closes.
	 */
	public void windowStackOpration() {
		// The "pwv" view is looked up inside the window. If it is absent, back simply closes the
		// activity.
		WebView webView = (WebView) mWindow.findViewById(ResourceMan.getResourceId("pwv"));
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/** Closing the user center page tells the user center's callback. */
	@Override
	public void finish() {
		// Runs on every close path, back included, so an ACCOUNT page calls onViewDismiss once per
		// finish call.
		super.finish();
		if (mWebType == WebViewUtil.WebType.ACCOUNT) {
			SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.USERCENTER).onViewDismiss();
		}
	}

	@Override
	public void onBackPressed() {
		windowStackOpration();
	}
}
