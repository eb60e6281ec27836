package com.meltalia.duanqu.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start-up flags kept in shared preferences: whether an upgrade is being downloaded and whether
 * the next start shows the first-enter guide. Values set are saved by close().
 */
public final class AppPrefs {

    private final SharedPreferences prefs;

    private final SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final boolean isUpgrading() {
        return prefs.getInt("upgrading", 0) == 1;
    }

    public final boolean getUpgradeFlag() {
        return prefs.getInt("upgrade_flag", 0) == 1;
    }

    public final void setUpgradeStatus(int upgrading, int upgradeFlag) {
        editor.putInt("upgrading", upgrading);
        editor.putInt("upgrade_flag", upgradeFlag);
    }

    /**
     * True on a fresh install, then as the last setFirstEnterFlag left it (0 = false).
     */
    public final boolean isFirstEnter() {
        return prefs.getInt("first_enter", 1) != 0;
    }

    public final void setFirstEnterFlag(int flag) {
        editor.putInt("first_enter", flag);
    }

    public final void close() {
        editor.commit();
    }
}
