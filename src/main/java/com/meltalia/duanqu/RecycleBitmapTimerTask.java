/*
 * When run, sends an empty message to the Touch handler, which recycles the source bitmap.
 */
package com.meltalia.duanqu;

import java.util.TimerTask;

/**
 * 延时通知界面释放原图
 */
final class RecycleBitmapTimerTask extends TimerTask {

	RecycleBitmapTimerTask(Touch paramTouch) {
		touch = paramTouch;
	}

	@Override
	public void run() {
		touch.handler.sendEmptyMessage(0);
	}

	final Touch touch;
}
