/*
 * Chrome client that copies the WebView's load progress, from 0 to 100, onto WebViewActivity's
 * progress bar before the default handling runs.
 */
package com.es.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 广告web页面加载进度条
 *
 */
final class ProgressChromeClient extends WebChromeClient {

	final WebViewActivity activity;

	ProgressChromeClient(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public final void onProgressChanged(WebView webView, int newProgress) {
		this.activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(webView, newProgress);
	}
}
