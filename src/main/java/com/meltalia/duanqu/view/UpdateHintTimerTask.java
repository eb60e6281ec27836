/*
 * Runs on the Timer thread and only sends a message; hideHandler hides the update prompt.
 */
package com.meltalia.duanqu.view;

import java.util.TimerTask;

class UpdateHintTimerTask extends TimerTask
{

	final RefreshContentTask parentTask;

	UpdateHintTimerTask(RefreshContentTask refreshContentTask)
	{
		parentTask = refreshContentTask;
	}

	@Override
	public void run()
	{
		parentTask.view.hideHandler.sendEmptyMessage(0);
	}
}
