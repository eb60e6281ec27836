/*
 * Positive-button handler of the optional-update dialog. It behaves like the forced one: it stores
 * the first-enter flag from the upgrading preference, starts UpgradeService with the "upgradeurl"
 * extra and finishes LoadingActivity.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltalia.duanqu.cache.AppPrefs;

final class UpgradeOptionalListener implements DialogInterface.OnClickListener {
	final VersionCheckTask task;

	UpgradeOptionalListener(VersionCheckTask versionchecktask) {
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
		intent.putExtra("upgradeurl", task.activity.upgradeUrl);
		task.activity.startService(intent);
		task.activity.finish();
	}
}
