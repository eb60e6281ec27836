/*
 * Starts the dialog's exit animation when the close button is clicked; dismissal follows when the
 * animation ends.
 */
package com.es.view;

import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {

    final AdDialog dialog;

    DialogCloseClickListener(final AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismissWithAnimation();
    }
}
