/*
 * Animation listener for LandingPageDialog that hides the dialog's loading icon when the animation
 * ends; start and repeat events are ignored.
 */
package com.es.view;

import android.view.animation.Animation;

/**
 * 页面动画结束回调
 *
 */
final class PageAnimationListener implements Animation.AnimationListener {
    final LandingPageDialog dialog;

    PageAnimationListener(LandingPageDialog landingPageDialog) {
        this.dialog = landingPageDialog;
    }

    public final void onAnimationEnd(Animation animation) {
        LandingPageDialog.hideLoadingIcon(this.dialog);
    }

    public final void onAnimationRepeat(Animation animation) {}
    public final void onAnimationStart(Animation animation) {}
}
