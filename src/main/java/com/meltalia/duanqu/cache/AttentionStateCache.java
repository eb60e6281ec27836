/*
 * Keeps one integer state in the attention_state table: setState updates the existing row or
 * inserts the first one, getState reads it back with 0 when the table is empty, and clearState
 * removes every row so the next setState inserts again.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class AttentionStateCache extends BaseCache {

    public AttentionStateCache(Context context) {
        super(context);
    }

    public final void setState(int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);

        Cursor cursor = query("attention_state", new String[] { "state" }, null, null, null);
        boolean hasRow = cursor.getCount() > 0;
        cursor.close();

        if (hasRow) {
            update("attention_state", values, null, null);
        } else {
            insert("attention_state", values);
        }
    }

    public final int getState() {

        int state = 0;

        // The last argument orders by _id descending with limit 1, so if several rows exist the
        // newest one is read.
        Cursor cursor = query("attention_state", new String[] { "state" }, null, null, "_id desc limit 1");
        if (cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {
                state = cursor.getInt(0);
            }

        }
        cursor.close();

        return state;
    }

    public final void clearState() {
        delete("attention_state", null, null);
    }

}
