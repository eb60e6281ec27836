/*
 * Click handler that moves the activity's WebView back one page in its history, and does nothing
 * when there is no earlier page.
 */
package com.es.view;

import android.view.View;

/**
 * 广告web页面后退
 *
 */
final class BackClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    BackClickListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public final void onClick(View view) {
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        }
    }
}
