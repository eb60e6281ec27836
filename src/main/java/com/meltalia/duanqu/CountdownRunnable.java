/*
 * Counts the activity's countdownSeconds down once a second off the UI thread. It sends handler
 * message 1 after each tick to redraw the count and message 2 at zero to reset. An interrupt exits
 * without sending message 2.
 */
package com.meltalia.duanqu;

import android.os.Message;

final class CountdownRunnable implements Runnable {

	CountdownRunnable(SendAuthCodeTask sendAuthCodeTask){
		super();
		task = sendAuthCodeTask;
	}

	final SendAuthCodeTask task;

	@Override
    public final void run() {
		while (task.activity.countdownSeconds != 0) {
			
			try {
				Thread.sleep((long) 1000);
			} catch (InterruptedException e) {
				return;
			}
			
			task.activity.countdownSeconds--;
			
			Message message = task.activity.handler.obtainMessage(1);
			task.activity.handler.sendMessage(message);
		}

		Message message = task.activity.handler.obtainMessage(2);
		task.activity.handler.sendMessage(message);
	}
}
