/*
 * Click handler that cancels the LandingPageDialog it was built with, for use on a close control.
 */
package com.es.view;

import android.view.View;

/**
 * 广告视图关闭事件处理
 *
 */
final class CancelClickListener implements View.OnClickListener {
    final LandingPageDialog dialog;

    CancelClickListener(LandingPageDialog landingPageDialog) {
        this.dialog = landingPageDialog;
    }

    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
