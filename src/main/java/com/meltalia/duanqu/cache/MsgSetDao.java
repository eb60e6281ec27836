/*
 * Holds three counts, cmtset, msgset and infoset, in a single row of the msgset table: saveCounts
 * writes all three, updateCount changes one chosen by type, getCounts reads them back and clear
 * removes the row.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class MsgSetDao extends BaseCache {
	public MsgSetDao(Context context) {
		super(context);
	}

	public final void saveCounts(int cmtSet, int msgSet, int infoSet) {
		// 准备存储的值
		ContentValues values = new ContentValues();
		values.put("cmtset", cmtSet);
		values.put("msgset", msgSet);
		values.put("infoset", infoSet);
		String[] projection = new String[] { "_id" };
		Cursor cursor = query("msgset", projection, null, null);
		// Insert only when the table is empty; otherwise the update has no where clause and
		// overwrites every row.
		boolean exists = cursor.getCount() > 0 ? true : false;
		cursor.close();
		if (!exists) {
			insert("msgset", values);
		} else
			update("msgset", values, null, null);
	}

	public final int[] getCounts() {
		// Order is cmtset, msgset, infoset; an empty table returns {0, 0, 0}.
		int[] result = new int[3];
		Cursor cursor = query("msgset", (String[]) null, (String) null,
				(String[]) null);
		if (cursor.moveToFirst()) {
			result[0] = cursor.getInt(cursor.getColumnIndexOrThrow("cmtset"));
			result[1] = cursor.getInt(cursor.getColumnIndexOrThrow("msgset"));
			result[2] = cursor.getInt(cursor.getColumnIndexOrThrow("infoset"));
		}
		cursor.close();
		return result;
	}

	public final void updateCount(int msgType, int count) {
		ContentValues values = new ContentValues();
		// Types 0, 1 and 2 pick cmtset, msgset and infoset; any other value adds no column.
		switch (msgType) {
		case 0:
			values.put("cmtset", count);
			break;
		case 1:
			values.put("msgset", count);
			break;
		case 2:
			values.put("infoset", count);
			break;
		default:
			break;
		}
		update("msgset", values, null, null);
	}

	public final void clear() {
		delete("msgset", null, null);
	}

}
