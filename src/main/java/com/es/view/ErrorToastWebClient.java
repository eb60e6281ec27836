/*
 * WebViewClient for LandingPageDialog that shows the WebView's error description in a toast when a
 * page fails to load.
 */
package com.es.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 错误提示
 *
 */
final class ErrorToastWebClient extends WebViewClient {
    final LandingPageDialog dialog;

    ErrorToastWebClient(LandingPageDialog landingPageDialog) {
        this.dialog = landingPageDialog;
    }

    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.dialog.context, "Oh no! " + str, 0).show();
    }
}
