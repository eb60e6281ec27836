/*
 * Dialog button handler for the blocking upgrade notice shown by LoadingActivity; any click ends
 * the process at once through System.exit(0).
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;

final class ExitAppListener implements DialogInterface.OnClickListener {
	final LoadingActivity activity;

	ExitAppListener(LoadingActivity loadingactivity) {
		super();
		activity = loadingactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		System.exit(0);
	}
}
