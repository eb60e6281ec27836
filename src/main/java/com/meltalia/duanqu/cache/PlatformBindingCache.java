/*
 * Keeps one row per third-party platform type in the platform table, holding account ID, expiry,
 * access token and a binding flag. savePlatform upserts by platform_type, and hasPlatform and
 * getBinding look a type up. updateBinding changes only the flag of an existing row.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 缓存第三方平台信息
 */
public final class PlatformBindingCache extends BaseCache {

	public PlatformBindingCache(Context context) {
		super(context);
	}

	/**
	 * 保存平台信息
	 */
	public final void savePlatform(int platform_type,
			String api_user_id,
			String expires_in,String access_token,
			int is_binding){
		
		ContentValues values = new ContentValues();
		values.put("platform_type", platform_type);
		values.put("api_user_id", api_user_id);
		// token, token_secret and refresh_token are written as null on every save, clearing any
		// earlier value.
		values.put("token", (String)null);
		values.put("token_secret", (String)null);
		values.put("expires_in", expires_in);
		values.put("access_token", access_token);
		values.put("refresh_token", (String)null);
		values.put("is_binding", is_binding);
		Cursor cursor = query(
				"platform", new String[] {
						"platform_type" }, "platform_type=?", new String[]{String.valueOf(platform_type)});
		boolean isExist = false;
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		if (isExist) {
			update("platform", values, "platform_type=?", new String[]{String.valueOf(platform_type)});
		} else {
			insert("platform", values);
		}
	}
	
	/**
	 * 获取指定的平台是否已经绑定
	 */
	public final boolean hasPlatform(int platformType){
		boolean has = false;
		// The limit is appended through the order-by argument, so at most the newest row for the
		// type is read.
		Cursor cursor = query("platform", new String[]{"platform_type"}, "platform_type=?", new String[]{String.valueOf(platformType)},"_id desc limit 1");
		if(cursor.getCount()>0){
			has = true;
		}
		cursor.close();
		return has;
	}
	
	/**
	 * 更新平台绑定状态
	 * @param platformType 平台类型
	 * @param state 绑定的状态
	 */
	public final void updateBinding(int platformType,int state){
		ContentValues values = new ContentValues();
		values.put("is_binding", state);
		// No row is inserted here; if the type was never saved, nothing changes and getBinding
		// still returns 0.
		update("platform", values, "platform_type=?", new String[]{String.valueOf(platformType)});
	}
	
	/**
	 * 获取指定平台的绑定状态
	 */
	public final int getBinding(String platformType){
		// Returns 0 when the type has no row. The type arrives as text and is bound as given.
		int banding = 0;
		Cursor cursor = query("platform", new String[]{"is_binding"}, "platform_type=?", new String[]{platformType},"_id desc limit 1");
		if(cursor.moveToFirst()){
			banding = cursor.getInt(0);
		}
		cursor.close();
		return banding;
	}
	
	/**
	 * 清除相关表的数据
	 */
	public final void clear(){
		delete("platform", null, null);
	}
}
