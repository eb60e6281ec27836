/*
 * Handles the cancel button of the dialog SendAuthCodeTask shows for result 400011. It closes the
 * dialog and sends handler message 2, which re-enables the get-code button.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;
import android.os.Message;

final class DialogCancelListener implements DialogInterface.OnClickListener {

	DialogCancelListener(SendAuthCodeTask sendAuthCodeTask){
		super();
		task = sendAuthCodeTask;
	}

	final SendAuthCodeTask task;

	@Override
    public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Message message = task.activity.handler.obtainMessage(2);
		task.activity.handler.sendMessage(message);
	}
}
