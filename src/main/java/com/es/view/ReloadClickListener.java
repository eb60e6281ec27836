/*
 * Click handler that reloads the current page in WebViewActivity's WebView; the activity attaches
 * it to the refresh button.
 */
package com.es.view;

import android.view.View;

/**
 * 广告web页面刷新事件处理
 *
 */
final class ReloadClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    ReloadClickListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public final void onClick(View view) {
        this.activity.webView.reload();
    }
}
