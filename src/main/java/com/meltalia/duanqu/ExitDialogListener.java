/*
 * Negative-button handler of the forced-update dialog. It stores the first-enter flag as 1 when
 * the upgrading preference is set and 0 otherwise, closes the preferences, then ends the process.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;

import com.meltalia.duanqu.cache.AppPrefs;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final VersionCheckTask task;

	ExitDialogListener(VersionCheckTask versionchecktask) {
		super();
		task = versionchecktask;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		AppPrefs appprefs = new AppPrefs(task.activity);
		int flag;
		if (appprefs.isUpgrading())
			flag = 1;
		else
			flag = 0;
		appprefs.setFirstEnterFlag(flag);
		appprefs.close();
		System.exit(0);
	}
}
