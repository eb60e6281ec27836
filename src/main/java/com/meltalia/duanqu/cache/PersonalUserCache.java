/*
 * Caches the local user's profile as one row in personal_list_activity_info. savePersonalUser
 * flattens a PersonalUserForm into columns and stores its group list as Gson JSON. getPersonalUser
 * rebuilds the form and parses that JSON back into a list.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.model.response.content.PersonalUserForm;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 缓存个人信息
 */
public final class PersonalUserCache extends BaseCache {

	public PersonalUserCache(Context context) {
		super(context);
	}

	/**
	 * 保存本地用户信息
	 */
	public final void savePersonalUser(PersonalUserForm user){
		
		Gson gson = GsonFactory.createGson();
		ContentValues values = new ContentValues();
		values.put("userId", user.getUserId());
		values.put("nickName", user.getNickName());
		values.put("head", user.getHead());
		values.put("interestNum", user.getInterestNum());
		values.put("attentionNum", user.getAttentionNum());
		values.put("fansNum", user.getFansNum());
		values.put("loveGroupsNum", user.getLoveGroupsNum());
		values.put("myGroupsNum", user.getMyGroupsNum());
		values.put("isAttentioned", user.getIsAttentioned());
		// Groups go into one text column as JSON rather than a separate table; getPersonalUser
		// reads them back with a typed token.
		values.put("groups_list_json", gson.toJson(user.getGroups()));
		// Upsert: if any row exists, the update has no selection, so it is not narrowed to one
		// row; otherwise a first row is inserted.
		Cursor cursor = query(
				"personal_list_activity_info", new String[] {
						"_id" }, null, null);
		boolean isExist = false;
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		if (isExist) {
			update("personal_list_activity_info", values, null, null);
		} else {
			insert("personal_list_activity_info", values);
		}
	}
	
	/**
	 * 获取个人用户信息
	 */
	public final PersonalUserForm getPersonalUser(){
		PersonalUserForm user = new PersonalUserForm();
		Gson gson = GsonFactory.createGson();
		// The TypeToken keeps the generic List<JsonGroup> type, which a plain class literal would
		// lose to erasure, so Gson builds JsonGroup items.
		Type type=new TypeToken<List<JsonGroup>>(){}.getType();  
		Cursor cursor = query("personal_list_activity_info", new String[]{
				"userId",
				"nickName",
				"head",
				"interestNum",
				"attentionNum",
				"fansNum",
				"loveGroupsNum",
				"myGroupsNum",
				"isAttentioned",
				"groups_list_json"
		}, null, null, "_id asc");
		// Each row overwrites the same form, so with several rows the last in _id order wins. With
		// none, the fresh, unfilled form is returned.
		while (cursor.moveToNext()) {
			user.setUserId(cursor.getInt(0));
			user.setNickName(cursor.getString(1));
			user.setHead(cursor.getString(2));
			user.setInterestNum(cursor.getInt(3));
			user.setAttentionNum(cursor.getInt(4));
			user.setFansNum(cursor.getInt(5));
			user.setLoveGroupsNum(cursor.getInt(6));
			user.setMyGroupsNum(cursor.getInt(7));
			user.setIsAttentioned(cursor.getInt(8));
			List<JsonGroup> groups = gson.fromJson(cursor.getString(9), type);
			user.setGroups(groups);
			
		}
		cursor.close();
		return user;
	}
	
	/**
	 * 清除相关表的数据
	 */
	public final void clear(){
		delete("personal_list_activity_info", null, null);
	}
}
