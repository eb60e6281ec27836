/*
 * WebViewClient for WebViewActivity. It shows the loading view while a page loads, hides it and
 * refreshes the back and forward buttons when the page finishes, toasts load errors, and keeps
 * every followed link inside the same WebView.
 */
package com.es.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 广告web页面渲染
 * 
 */
final class WebPageClient extends WebViewClient {

	final WebViewActivity activity;

	WebPageClient(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		this.activity.loadingView.setVisibility(View.INVISIBLE);

		// The navigation buttons are only found and assigned when the action bar is shown, so the
		// update is skipped otherwise.
		if (this.activity.config.showActionBar) {
			activity.updateNavigationButtons();
		}
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap icon) {
		this.activity.loadingView.setVisibility(View.VISIBLE);
		super.onPageStarted(webView, url, icon);
	}

	@Override
	public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		Toast.makeText(this.activity.context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(webView, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Loading the URL here and returning true keeps link navigation inside this WebView
		// instead of handing it elsewhere.
		webView.loadUrl(url);
		return true;
	}
}
