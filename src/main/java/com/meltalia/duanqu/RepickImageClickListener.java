/*
 * Cancel-button handler: it disables both buttons, then resets the matrices and relaunches the
 * image picker so a new image can be chosen.
 */
package com.meltalia.duanqu;

import android.view.View;

/**
 * 负责在剪切的时候同时重新选择图片
 */
final class RepickImageClickListener implements View.OnClickListener {

	RepickImageClickListener(Touch paramTouch) {
		touch = paramTouch;
	}

	/** 当被点击时调用. */
	public final void onClick(View view) {
		touch.setButtonsEnabled(false);
		touch.resetMatrix();
	}

	final Touch touch;
}
