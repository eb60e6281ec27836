/*
 * Finishes the dialog's exit animation by dismissing the dialog and then clearing dismissing, so a
 * later Back press can start a close again.
 */
package com.es.view;

import android.view.animation.Animation;

final class CloseAnimationListener implements Animation.AnimationListener {

    final AdDialog dialog;

    CloseAnimationListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        dialog.dismiss();
        dialog.dismissing = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
