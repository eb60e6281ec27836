/*
 * Keeps one timestamp in the message_list_last_update_time table: saveLastUpdateTime replaces it,
 * getLastUpdateTime reads it back, and clear empties the table.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class LastUpdateTimeDao extends BaseCache {
	public LastUpdateTimeDao(Context context) {
		super(context);
	}

	public final long getLastUpdateTime() {
		long time = 0;
		Cursor cursor = rawQuery(
				"select time from message_list_last_update_time limit 1",
				(String[]) null);
		// An empty table leaves time at 0, so callers see "nothing saved" as zero.
		if (cursor.moveToFirst()) {
			time = cursor.getLong(0);
		}
		cursor.close();
		return time;
	}

	public final void saveLastUpdateTime(long time) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		// 先删除一个，然后再插入新值，这样保证数据库之中就永远只有一个值
		delete("message_list_last_update_time", null, null);
		insert("message_list_last_update_time", values);
	}

	public final void clear() {
		delete("message_list_last_update_time", null, null);
	}

}
