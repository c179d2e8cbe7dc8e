/*
 * Creates a WebView with JavaScript enabled at construction. Callers then attach it with intoView
 * and load pages with loadUrl.
 */
package com.norrorix.mv.store.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 创建WebView，放入指定的布局并加载网页
 */
public class WebViewUtil {

	private WebView mWebView;

	public WebViewUtil(Context context) {
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在当前WebView中打开，不跳转浏览器
		mWebView.setWebViewClient(new WebViewClient());
	}

	/**
	 * 把WebView加入父布局
	 */
	public void intoView(ViewGroup parent, ViewGroup.LayoutParams params) {
		// A view can have only one parent, so adding it a second time without removing it first
		// makes addView throw.
		parent.addView(mWebView, params);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
