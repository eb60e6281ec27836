/*
 * Ties the dialog's entry animation to loading. Exposure tracking starts with the animation and
 * the first ad request is sent when it ends; both are skipped when state is 1.
 */
package com.es.view;

import android.view.animation.Animation;

final class OpenAnimationListener implements Animation.AnimationListener {

    final AdDialog dialog;

    OpenAnimationListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (dialog.state != 1) dialog.requestConfig.load(dialog.context, dialog.loadCallback);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (dialog.state != 1) dialog.exposureTracker.start();
    }
}
