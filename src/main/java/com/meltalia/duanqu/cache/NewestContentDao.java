/*
 * Caches the newest-content feed in the newest_content table. saveContents inserts a batch in one
 * transaction, mapping creator, group, love state and counts to columns and the comment list to
 * JSON. It also records each item's love state through the inherited saveLoveState. getContents
 * returns the first 15 rows by descending id, the update methods patch columns by content id, and
 * the delete methods clear rows by group, by id or entirely.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.content.JsonContentComment;
import com.meltalia.duanqu.model.response.group.JsonContentGroup;
import com.meltalia.duanqu.model.response.user.JsonUser;
import com.meltalia.duanqu.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 最新内容缓存
public final class NewestContentDao extends ContentLoveCache {
	public NewestContentDao(Context context) {
		super(context);
	}

	public final boolean hasNewest() {
		// True when the table holds any row.
		Cursor cursor = query("newest_content", new String[] { "id" }, null,
				null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	public final void saveContents(List<AbstractJsonContent> contents) {
		// Inserts and saveLoveState calls share one transaction, committed once the loop ends.
		beginTransaction();
		// 开始批量存储内容
		Gson gson = GsonFactory.createGson();
		for (int i = 0; i < contents.size(); i++) {
			ContentValues values = new ContentValues();
			AbstractJsonContent content = contents.get(i);
			// Null entries and id 0 are skipped.
			if (content == null || content.getId() == 0) {
				continue;
			}
			// 评论
			values.put("comment_list_json", gson.toJson(content.getComments()));
			values.put("id", content.getId());
			// Unlike my_interest_content, this table stores the content type and getContents reads
			// it back.
			values.put("type", content.getType());
			if (content.getTitle() != null) {
				values.put("title", content.getTitle());
			}
			values.put("longitude", content.getLongitude());
			values.put("latitude", content.getLatitude());
			values.put("create_time", content.getCreateTime());
			values.put("love_num", content.getLoveNum());
			values.put("comment_num", content.getCommentNum());
			values.put("share_num", content.getShareNum());
			// Creator and group columns are set only when those objects exist; text and URL
			// columns only when non-null.
			if (content.getCreator() != null) {
				values.put("user_id", content.getCreator().getUserId());
				if (content.getCreator().getNickName() != null) {
					values.put("nick_name", content.getCreator().getNickName());
				}
				if (content.getCreator().getHead() != null) {
					values.put("head", content.getCreator().getHead());
				}
			}
			if (content.getGroup() != null) {
				values.put("group_id", content.getGroup().getId());
				if (content.getGroup().getGroupName() != null) {
					values.put("group_name", content.getGroup().getGroupName());
				}
				values.put("template_id", content.getGroup().getTemplateId());
				values.put("group_create_id", content.getGroup().getUserId());
			}
			values.put("is_love", content.getIsLove());
			if (content.getDescription() != null) {
				values.put("description", content.getDescription());
			}
			if (content.getWapUrl() != null) {
				values.put("wap_url", content.getWapUrl());
			}
			if (content.getPicUrl() != null) {
				values.put("pic_url", content.getPicUrl());
			}
			if (content.getVolumUrl() != null) {
				values.put("volum_url", content.getVolumUrl());
			}
			values.put("play_time", content.getPlayTime());
			// Width and height go in as floats and come back truncated to int.
			values.put("width", (float) content.getWidth());
			values.put("height", (float) content.getHeight());

			// No check for an existing id precedes the insert.
			this.insert("newest_content", values);
			this.saveLoveState(content);
		}
		this.setTransactionSuccessful();
		this.endTransaction();
	}

	// (为此添加了评论的新了),就更新评论数
	public final void updateCommentNum(int id, int num) {
		ContentValues values = new ContentValues();
		values.put("comment_num", num);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("newest_content", values, selection, selectionArgs);
	}

	
//	 (为此添加了喜欢的新了),就更新赞数和自己有没有点过赞赞
	public final void updateLoveState(int id, int numLove, int byMe) {
		// 操作完成
		ContentValues values = new ContentValues();
		values.put("love_num", numLove);
		values.put("is_love", byMe);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("newest_content", values, selection, selectionArgs);
		// 保存最新的赞状态
		this.updateLoveState(id, byMe);
	}
	
	// (为此添加了分享的新了),就更新分享数
	public final void updateShareNum(int id, int num) {
		ContentValues values = new ContentValues();
		values.put("share_num", num);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("newest_content", values, selection, selectionArgs);
	}

	// (为此添加评论的评论人),就更新评论消息
	public final void updateComments(int id, List<JsonContentComment> comment) {
		ContentValues values = new ContentValues();
		Gson gson = GsonFactory.createGson();
		// The full comment list replaces the stored JSON text.
		values.put("comment_list_json", gson.toJson(comment));
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("newest_content", values, selection, selectionArgs);
	}

	public final void clear2() {
		// Deletes every row, as deleteAll does.
		this.delete("newest_content", null, null);
	}

	// 获取最新内容列表
	public final List<AbstractJsonContent> getContents() {
		// Null until a row is read, so an empty table returns null rather than an empty list.
		List<AbstractJsonContent> contents = null;
		Gson gson = GsonFactory.createGson();
		Type commentListType = new TypeToken<List<JsonContentComment>>() {
		}.getType();
		String sql = "SELECT id, type, title, description, longitude, latitude, "
				+ "create_time, love_num, comment_num,share_num, user_id, nick_name, head, "
				+ "group_id, group_name,group_create_id, template_id, pic_url,volum_url, play_time, "
				+ "width, height, comment_list_json,is_love,wap_url "
				+ "FROM newest_content " + "ORDER BY id desc limit ? offset ?";
		// Limit 15 and offset 0 are bound as strings, so only the first 15 rows by descending id
		// are returned; with ids 1 to 20 stored, ids 20 down to 6 come back.
		Cursor cursor = this.rawQuery(sql, new String[] {
				String.valueOf(15),
				String.valueOf(0) });
		AbstractJsonContent content;
		JsonUser user;
		JsonContentGroup group;
		System.out.println("---------------" + cursor.getCount());
		while (cursor.moveToNext()) {
			if (contents == null) {
				contents = new ArrayList<AbstractJsonContent>();
			}
			content = new AbstractJsonContent();
			content.setId(cursor.getInt(0));
			content.setType(cursor.getInt(1));
			content.setTitle(cursor.getString(2));
			content.setDescription(cursor.getString(3));
			content.setLongitude(cursor.getFloat(4));
			content.setLatitude(cursor.getFloat(5));
			content.setCreateTime(cursor.getLong(6));
			content.setLoveNum(cursor.getInt(7));
			content.setCommentNum(cursor.getInt(8));
			content.setShareNum(cursor.getInt(9));
			user = new JsonUser();
			user.setUserId(cursor.getInt(10));
			user.setNickName(cursor.getString(11));
			user.setHead(cursor.getString(12));
			content.setCreator(user);
			// Group and creator objects are built for every row, whether or not their columns were
			// set.
			group = new JsonContentGroup();
			group.setId(cursor.getInt(13));
			group.setGroupName(cursor.getString(14));
			group.setUserId(cursor.getInt(15));
			group.setTemplateId(cursor.getInt(16));
			content.setGroup(group);
			content.setPicUrl(cursor.getString(17));
			content.setVolumUrl(cursor.getString(18));
			content.setPlayTime(cursor.getInt(19));
			content.setWidth((int) cursor.getFloat(20));
			content.setHeight((int) cursor.getFloat(21));
			content.setComments((List<JsonContentComment>) gson.fromJson(
					cursor.getString(22), commentListType));
			content.setIsLove(cursor.getInt(23));
			content.setWapUrl(cursor.getString(24));
			contents.add(content);
		}
		cursor.close();
		return contents;
	}

	public final void deleteAll() {
		this.delete("newest_content", null, null);
	}

	public final void deleteByGroup(int groupId) {
		// Removes every cached item of this group.
		this.delete("newest_content", "group_id=?",
				new String[] { String.valueOf(groupId) });
	}

	public final void deleteById(int id) {
		this.delete("newest_content", "id = ?",
				new String[] { String.valueOf(id) });
	}

	public final HashMap<Integer, Integer> getLoveStates() {
		HashMap<Integer, Integer> contents = new HashMap<Integer, Integer>();
		// Maps each content id to its is_love value; the ORDER BY does not affect the HashMap.
		String sql = "SELECT id, is_love FROM newest_content ORDER BY id desc ";
		Cursor cursor = this.rawQuery(sql, (String[]) null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int isLove = cursor.getInt(1);
			contents.put(id, isLove);
		}
		cursor.close();
		return contents;
	}

}
