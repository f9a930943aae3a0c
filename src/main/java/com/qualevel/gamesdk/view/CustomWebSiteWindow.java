/*
 * Hosts a WebView in a frame that loads either a given URL or one built from a parameter map, and
 * exposes the object named sdkCtrl to page JavaScript. Both constructors inflate the layout, look
 * up the WebView and progress bar, configure the browser, and store the first URL in mLoadedUrl
 * before loading it. Each bridge call posts its work through mHandler. It acts only while the
 * current page shares scheme and host with mLoadedUrl, and then either finishes the activity or
 * opens a wrapped FAQ or chat URL in another app through ACTION_VIEW.
 */
package com.qualevel.gamesdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.WebViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 内嵌网页视图,通过 "sdkCtrl" 向页面提供关闭窗口及在浏览器中打开FAQ/客服的接口
 */
public class CustomWebSiteWindow extends FrameLayout  implements View.OnClickListener{
	private ProgressBar pb;
	
	private WebView pwv;
	private Activity mActivity;
	/**
	 * First URL loaded. isPageFromLoadedSite compares the current page's scheme and host against
	 * it, so after a navigation to another host the sdkCtrl actions do nothing.
	 */
	private String mLoadedUrl;
	
	/**
	 * Shared by every instance; bridge callbacks post to it so that the URL check and the activity
	 * calls run off the JavaScript bridge thread.
	 */
	private static Handler mHandler = new Handler(){};

	public CustomWebSiteWindow(Activity activity, Map<String,String> params,String viewTitle) {
		super(activity);
		mActivity = activity;
		// A null or empty map builds nothing: only a toast is shown, the layout is not inflated
		// and pwv stays null.
		if(params!= null&&!params.isEmpty()){
			StringBuffer urlSb = new StringBuffer();
			urlSb.append(params.get("url")).append("?");
			// Removes url from the caller's own map, so the loop emits only the query parameters.
			params.remove("url");
			for (Map.Entry<String, String> kv : params.entrySet()) {
				try {
					// Values are URL-encoded as UTF-8, and empty or null values become an empty
					// string; each pair ends with & and the pairs follow the map's iteration
					// order.
					urlSb.append(kv.getKey()).append("=")
					.append(TextUtils.isEmpty(kv.getValue())?"":URLEncoder.encode(kv.getValue(), "UTF-8")).append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}//防止乱码
			}
			urlSb.delete(urlSb.length()-1, urlSb.length());
			
			// The layout must be inflated before initView can find pwv and the progress bar, and
			// setupBrowser needs pwv.
			inflate(activity, ResourceMan.getLayoutId("l1_sdk_activity_webview"), this);
			initView();
			setupBrowser();
			mLoadedUrl = urlSb.toString();
			pwv.loadUrl(urlSb.toString());
			Log.d("CustomWebSiteWindow", "url:" + urlSb.toString());
		}else{
			CommonUtils.showToast(mActivity, activity.getString(ResourceMan.getStringId("error_param_miss")));
		}
	}

	public CustomWebSiteWindow(Activity activity, String url) {
		super(activity);
		mActivity = activity;
		inflate(activity, ResourceMan.getLayoutId("l1_sdk_activity_webview"), this);
		initView();
		setupBrowser();
		mLoadedUrl = url;
		pwv.loadUrl(url);
		Log.d("CustomWebSiteWindow", "url:" + url);
	}

	/** 设置控件 */
	private void initView() {
		pwv = (WebView) findViewById(ResourceMan.getResourceId("pwv"));
		pb = (ProgressBar) findViewById(ResourceMan.getResourceId("progressbar"));
	}

	private void setupBrowser() {
		WebSettings webSetting = pwv.getSettings();
		
		webSetting.setJavaScriptEnabled(true); // 支持javascript
		webSetting.setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSetting.setSupportZoom(true);// 支持缩放
        //设置显示缩放按钮
		webSetting.setBuiltInZoomControls(true);
		// Remote debugging of WebView contents is turned on only for debuggable builds on API 19
		// and above, where this static method exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) { 
		       WebView.setWebContentsDebuggingEnabled(true);
		} 
		//隐藏缩放按钮  
		webSetting.setDisplayZoomControls(false);

		pwv.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		pwv.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		
		//适应不同分辨率
		webSetting.setUseWideViewPort(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSetting.setLoadWithOverviewMode(true);
		
		pwv.setWebChromeClient(new UjoyWebChromeClient());
		pwv.setWebViewClient(new UjoyWebViewClient());
		// Exposes the bridge to the page as window.sdkCtrl; the page can call only its
		// @JavascriptInterface methods.
		pwv.addJavascriptInterface(new WebViewMethod(), "sdkCtrl");
	}
	
	/** 当前页面与打开时加载的页面属于同一站点(协议与主机相同),需在UI线程调用 */
	private boolean isPageFromLoadedSite() {
		String current = pwv.getUrl();
		if (current == null || mLoadedUrl == null) {
			return false;
		}
		Uri now = Uri.parse(current);
		Uri base = Uri.parse(mLoadedUrl);
		return TextUtils.equals(lower(now.getScheme()), lower(base.getScheme()))
				&& TextUtils.equals(lower(now.getHost()), lower(base.getHost()));
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase(Locale.US);
	}

	/**
	 * Acts only when the host activity is a WebViewActivity; in any other activity the call does
	 * nothing.
	 */
	private void goBack() {
		if(mActivity instanceof WebViewActivity){
			((WebViewActivity)mActivity).windowStackOpration();
		}
	}

	private class UjoyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (pb != null) {
				if(pb.getVisibility()!=View.VISIBLE){
					pb.setVisibility(View.VISIBLE);
				}
				// Progress runs from 0 to 100; the bar is shown on every update and hidden once a
				// load reports 100.
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class UjoyWebViewClient extends WebViewClient {
		
		/**
		 * Load errors and finished pages are only logged, and the page is left as it is.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("Log", "Error: " + failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v("Log", "Finished: " + url);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Bridge object whose methods are called off the UI thread, so each one posts a Runnable and
	 * checks isPageFromLoadedSite there before acting.
	 */
	private class WebViewMethod{
		@JavascriptInterface
		public void closeWebview() {//关闭webview
			mHandler.post(new Runnable() {
                public void run() {
                    if (isPageFromLoadedSite()) {
                        mActivity.finish();
                    }
                }
            });
		}
		@JavascriptInterface
		public void openFaqInBrowser() {//打开browser
			mHandler.post(new Runnable() {
                public void run() {
                    if (!isPageFromLoadedSite()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds the FAQ URL with an empty map of extra parameters; a null result
                    // opens nothing.
                    String sessionRequestURL = WebViewUtil.URLWrapperUtils(mActivity, WebViewUtil.WebType.FAQ, new HashMap<String, String>());
                    if (null!=sessionRequestURL) {
                        Uri uri = Uri.parse(sessionRequestURL);
                        intent.setData(uri);
                        mActivity.startActivity(intent);
                    }
                }
            });
		}
		@JavascriptInterface
		public void openChatInBrowser(final String gameId, final String serverId) {//打开browser
			mHandler.post(new Runnable() {
                public void run() {
                    if (!isPageFromLoadedSite()) {
                        return;
                    }
                	// gameId and serverId come straight from the page and are passed to the chat
                	// URL builder unchanged.
                	Map<String,String> requestChatParams = new HashMap<String,String>();
                	requestChatParams.put("serverId", serverId);
                	requestChatParams.put("gameId", gameId);
                    String withSessionURL = WebViewUtil.URLWrapperUtils(mActivity, WebViewUtil.WebType.AUTOCHAT, requestChatParams);
                    if (null != withSessionURL) {
                        Uri uri = Uri.parse(withSessionURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mActivity.startActivity(intent);
                    }
                }
            });
		}
	}
}
