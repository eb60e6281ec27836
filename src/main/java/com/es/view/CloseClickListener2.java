package com.es.view;

import android.view.View;

final class CloseClickListener2 implements View.OnClickListener {

    final AdDialog dialog;

    CloseClickListener2(final AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only starts the exit animation; the dialog closes when that animation ends.
        this.dialog.dismissWithAnimation();
    }
}
