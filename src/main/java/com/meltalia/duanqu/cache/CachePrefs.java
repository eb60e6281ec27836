/*
 * Holds a single long under "hot_update_time" in its own preferences file. The editor is made once
 * in the constructor, so a value set here is neither saved nor returned by getHotUpdateTime until
 * close() commits it.
 */
package com.meltalia.duanqu.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The time of the last hottest-list refresh, in shared preferences. Saved by close().
 */
public final class CachePrefs {

    private final SharedPreferences prefs;

    private final SharedPreferences.Editor editor;

    public CachePrefs(Context context) {
        prefs = context.getSharedPreferences("cache_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final void setLastRefreshTime(long time) {
        editor.putLong("hot_update_time", time);
    }

    public final long getHotUpdateTime() {
        // Returns 0 when no time was ever committed.
        return prefs.getLong("hot_update_time", 0);
    }

    public final void close() {
        editor.commit();
    }
}
