/*
 * Click handler that finishes the WebViewActivity it holds; the activity attaches it to its close
 * button.
 */
package com.es.view;

import android.view.View;

/**
 * 广告视图关闭事件处理
 *
 */
final class CloseClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    CloseClickListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
