/*
 * Positive-button handler of the forced-update dialog. It records the first-enter flag from the
 * upgrading preference, starts UpgradeService with the upgrade URL in the "upgradeurl" extra, and
 * closes LoadingActivity.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltalia.duanqu.cache.AppPrefs;

final class UpgradeNowListener implements DialogInterface.OnClickListener {
	final VersionCheckTask task;

	UpgradeNowListener(VersionCheckTask versionchecktask) {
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
		Intent intent = new Intent(task.activity, UpgradeService.class);
		// upgradeUrl is set here, because this dialog only appears when the server reply carried
		// an object.
		intent.putExtra("upgradeurl", task.activity.upgradeUrl);
		task.activity.startService(intent);
		task.activity.finish();
	}
}
