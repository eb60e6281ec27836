/*
 * Watches one playing content item for up to 180 seconds on a background thread. If the full time
 * passes and the content still reports playing, a Handler message stops background work in the
 * main tab, marks the content not playing and notifies the callback.
 */
package com.meltalia.duanqu.data.handler;

import android.os.Handler;
import android.os.Message;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.ContentListener;

public class PlayTimeoutThread implements Runnable {
	/**
	 * 播放超时监控时间为180秒
	 */
	private static final int PLAY_TIMEOUT = 180 * 1000;
	private Object objTwo = new Object();

	/**
	 * Bound to the thread that constructs this object, which needs a Looper; the message is
	 * handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopBackgroundWork();
			}
			content.setPlaying(false);
			mIPlayTimeoutCallback.onContentLoaded(content);
			
				super.handleMessage(msg);
		};
	};
	private AbstractJsonContent content;
	private ContentListener mIPlayTimeoutCallback;

	public PlayTimeoutThread(AbstractJsonContent content) {
		this.content = content;
	}

	/**
	 * Must be set before the timeout fires, since handleMessage calls it with no null check.
	 */
	public void setIPlayTimeoutCallback(ContentListener mIPlayTimeoutCallback) {
		this.mIPlayTimeoutCallback = mIPlayTimeoutCallback;
	}

	@Override
	public void run() {
		synchronized (objTwo) {
			long begin = System.currentTimeMillis();
			try {
				// objTwo is private and no code here notifies it, so the wait ends on timeout or
				// interruption.
				objTwo.wait(PLAY_TIMEOUT);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (System.currentTimeMillis() - begin >= PLAY_TIMEOUT && content.isPlaying()) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
