package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The server time of the last full tag list load, one row in "tag_sync_time".
 */
public final class SyncTimeStore extends BaseCache {

    public SyncTimeStore(Context context) {
        super(context);
    }

    public final void saveTime(long time) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        delete("tag_sync_time", null, null);
        insert("tag_sync_time", values);
    }

    /**
     * 0 when no time was saved.
     */
    public final long getLastTime() {
        Cursor cursor = query("tag_sync_time", new String[] { "time" }, null, null);
        long time = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return time;
    }
}
