/*
 * Confirm button of the 400011 dialog: requests a new code in mode 0 for the same phone, this time
 * with isMobileUse 1.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;

final class ResendCodeListener implements DialogInterface.OnClickListener {

	ResendCodeListener(SendAuthCodeTask sendAuthCodeTask){
		super();
		task = sendAuthCodeTask;
	}

	final SendAuthCodeTask task;

	@Override
    public final void onClick(DialogInterface dialog, int which) {
		new SendAuthCodeTask(task.activity, 0, task.phone, 1).execute();
	}
}
