/*
 * Keeps a single newest item ID in the newest table. saveNewestId writes it as an upsert,
 * getNewestId reads it back, and clear empties the table.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 保存最新一条短趣的ID
 */
public final class NewestIdCache extends BaseCache {

	public NewestIdCache(Context context) {
		super(context);
	}
	
	/**
	 * 保存最新一条短趣的ID
	 */
	public final void saveNewestId(int newestId){
		ContentValues values = new ContentValues();
		values.put("newest_id", newestId);
		// Counts the existing rows first. If any exist, update is given no selection, so it is not
		// narrowed to one row; otherwise a first row is inserted.
		Cursor cursor = query(
				"newest", new String[] {
						"_id" }, null, null);
		boolean isExist = false;
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		if (isExist) {
			update("newest", values, null, null);
		} else {
			insert("newest", values);
		}
	}
	
	/**
	 * 获取最新一条短趣的ID
	 */
	public final int getNewestId(){
		int newestId = 0;
		Cursor cursor = query("newest", new String[]{"newest_id"}, null, null);
		// With an empty table newestId stays 0.
		if(cursor.moveToFirst()){
			newestId = cursor.getInt(0);
		}
		cursor.close();
		return newestId;
	}
	
	/**
	 * 清除相关所有数据
	 */
	public final void clear(){
		delete("newest", null, null);
	}
}
