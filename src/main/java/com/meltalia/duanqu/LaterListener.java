/*
 * Handles the later button of the optional-update dialog by continuing startup as if no update had
 * been offered. It reads the first-enter preference under AppState.settingsLock, rewrites that
 * flag from the upgrading preference, and replaces LoadingActivity with SwitchViewDemoActivity or
 * MainTabActivity.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AppPrefs;

final class LaterListener implements DialogInterface.OnClickListener {

    LaterListener(VersionCheckTask versionchecktask)
    {
        super();
        task = versionchecktask;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        LoadingActivity loadingactivity = task.activity;
        boolean flag;
        synchronized (AppState.settingsLock)
        {
            AppPrefs appprefs = new AppPrefs(loadingactivity);
            // The value is captured before the flag is rewritten below, so the route follows what
            // was stored earlier, not the value written on this click.
            flag = appprefs.isFirstEnter();
            appprefs.close();
        }
        Log.e("~~~~~~~~~~~~~isFirstEnter_1", (new StringBuilder()).append(flag).append("").toString());
        if (flag)
        {
            AppPrefs firstEnterPrefs = new AppPrefs(loadingactivity);
            int j;
            // Both branches store 1 when the upgrading preference is set, else 0; the log line
            // after the write reads the stored value back.
            if (firstEnterPrefs.isUpgrading())
            {
                j = 1;
            } else
            {
                j = 0;
            }
            firstEnterPrefs.setFirstEnterFlag(j);
            Log.e("---FirstEnterFlag", (new StringBuilder()).append(firstEnterPrefs.isFirstEnter()).append("").toString());
            firstEnterPrefs.close();
            loadingactivity.startActivity(new Intent(loadingactivity, SwitchViewDemoActivity.class));
            // finish() drops the loading screen from the back stack, so Back on the next screen
            // does not return here.
            loadingactivity.finish();
        } else
        {
            AppPrefs mainPrefs = new AppPrefs(loadingactivity);
            int k;
            if (mainPrefs.isUpgrading())
            {
                k = 1;
            } else
            {
                k = 0;
            }
            mainPrefs.setFirstEnterFlag(k);
            mainPrefs.close();
            loadingactivity.startActivity(new Intent(loadingactivity, MainTabActivity.class));
            loadingactivity.finish();
        }
    }

    final VersionCheckTask task;
}
