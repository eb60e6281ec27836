/*
 * Click handler that cancels an AppDetailDialog; that dialog attaches it to its cancel button.
 */
package com.es.view;

import android.view.View;

/**
 * 取消广告下载对话框
 *
 */
final class DismissClickListener implements View.OnClickListener {
    final AppDetailDialog dialog;

    DismissClickListener(AppDetailDialog appDetailDialog) {
        this.dialog = appDetailDialog;
    }

    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
