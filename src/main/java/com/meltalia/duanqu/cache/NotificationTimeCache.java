/*
 * Stores one last-publish time in notification_time, using the same check-then-update-or-insert
 * write as the newest ID cache; clear empties the table.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 保存最新一条短趣发送的时间
 */
public final class NotificationTimeCache extends BaseCache {

	public NotificationTimeCache(Context context) {
		super(context);
	}
	
	/**
	 * 获取最后一条发布的短趣时间
	 */
	public final long getLastTime(){
		long lastTime = 0;
		Cursor cursor = query("notification_time", new String[]{"last_time"}, null, null);
		// With an empty table lastTime stays 0, so callers cannot tell a missing value from a
		// stored 0.
		if(cursor.moveToFirst()){
			lastTime = cursor.getLong(0);
		}
		cursor.close();
		return lastTime;
	}
	
	/**
	 * 清除相关表的数据
	 */
	public final void clear(){
		delete("notification_time", null, null);
	}
	
	/**
	 * 保存最后一条短趣时间
	 */
	public final void saveLastTime(long time){
		ContentValues values = new ContentValues();
		values.put("last_time", time);
		// Only the row count matters here; the _id column is never read.
		Cursor cursor = query(
				"notification_time", new String[] {
						"_id" }, null, null);
		boolean isExist = false;
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		if (isExist) {
			update("notification_time", values, null, null);
		} else {
			insert("notification_time", values);
		}
	}
}
