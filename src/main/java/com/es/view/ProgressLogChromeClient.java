/*
 * Chrome client for LandingPageDialog that logs each load progress value and hides the dialog's
 * loading icon when progress reaches 100.
 */
package com.es.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.es.common.AppConfig;
import com.es.common.Logger;

/**
 * WebView回调
 *
 */
final class ProgressLogChromeClient extends WebChromeClient {
    final LandingPageDialog dialog;

    ProgressLogChromeClient(LandingPageDialog landingPageDialog) {
        this.dialog = landingPageDialog;
    }

    public final void onProgressChanged(WebView webView, int i) {
        Logger.debug(AppConfig.logTag, "Webview loading progress: " + i);

        // Only the exact value 100 hides the icon; for example, 99 leaves it showing.
        if (i == 100) {
            LandingPageDialog.hideLoadingIcon(this.dialog);
        }
    }
}
