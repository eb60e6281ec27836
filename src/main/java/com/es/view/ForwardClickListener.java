/*
 * Click handler that moves the activity's WebView forward one page in its history, and does
 * nothing when there is no later page.
 */
package com.es.view;

import android.view.View;

/**
 * 广告web页面前进
 *
 */
final class ForwardClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    ForwardClickListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public final void onClick(View view) {
        if (this.activity.webView.canGoForward()) {
            this.activity.webView.goForward();
        }
    }
}
