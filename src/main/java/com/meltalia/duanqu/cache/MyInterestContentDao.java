/*
 * Caches content items shown for another user in the my_interest_content table, tagging each row
 * with other_user_id. saveContents inserts a batch in one transaction, flattening creator and
 * group fields into columns and the comment list into JSON. It also records each item's love state
 * through the inherited saveLoveState. getContents rebuilds the objects for one user, the update
 * methods patch columns by content id, and the delete methods remove rows by user, group, id or
 * all at once.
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

public final class MyInterestContentDao extends ContentLoveCache {
	public MyInterestContentDao(Context context) {
		super(context);
	}

	/**
	 * True when any row is tagged with this user id.
	 */
	public final boolean hasInterestContent(int userId) {
		Cursor cursor = query("my_interest_content", new String[] { "id" },
				"other_user_id=?", new String[] { String.valueOf(userId) });
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	public final void saveContents(List<AbstractJsonContent> contents,
			int otherUserId) {
		// The whole batch, including the per-item saveLoveState calls, shares one transaction
		// committed after the loop.
		beginTransaction();
		Gson gson = GsonFactory.createGson();
		for (int i = 0; i < contents.size(); i++) {
			ContentValues values = new ContentValues();
			AbstractJsonContent content = contents.get(i);
			// Null entries and id 0 are skipped, so they never reach the table or saveLoveState.
			if (content == null || content.getId() == 0) {
				continue;
			}
			// 评论
			values.put("comment_list_json", gson.toJson(content.getComments()));
			values.put("other_user_id", otherUserId);
			// No existence check is made before the insert below.
			values.put("id", content.getId());

			if (content.getTitle() != null) {
				values.put("title", content.getTitle());
			}
			values.put("longitude", content.getLongitude());
			values.put("latitude", content.getLatitude());
			values.put("create_time", content.getCreateTime());
			values.put("love_num", content.getLoveNum());
			values.put("comment_num", content.getCommentNum());
			values.put("share_num", content.getShareNum());
			// Group and creator columns are written only when those objects are present; title,
			// description and URL columns only when non-null.
			if (content.getGroup() != null) {
				values.put("group_id", content.getGroup().getId());
				if (content.getGroup().getGroupName() != null) {
					values.put("group_name", content.getGroup().getGroupName());
				}
				values.put("template_id", content.getGroup().getTemplateId());
				values.put("group_create_id", content.getGroup().getUserId());
			}
			if (content.getCreator() != null) {
				values.put("user_id", content.getCreator().getUserId());
				if (content.getCreator().getNickName() != null) {
					values.put("nick_name", content.getCreator().getNickName());
				}
				if (content.getCreator().getHead() != null) {
					values.put("head", content.getCreator().getHead());
				}
			}
			// 保存是否已收藏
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
			// Width and height are stored as floats and truncated back to int on read.
			values.put("width", (float) content.getWidth());
			values.put("height", (float) content.getHeight());
			this.insert("my_interest_content", values);
			this.saveLoveState(content);
		}
		this.setTransactionSuccessful();
		this.endTransaction();
	}

	// 更新评论数
	public final void updateCommentNum(int id, int num) {
		// 操作完成
		ContentValues values = new ContentValues();
		values.put("comment_num", num);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("my_interest_content", values, selection, selectionArgs);
	}

	// 更新分享数
	public final void updateShareNum(int id, int num) {
		// 操作完成
		ContentValues values = new ContentValues();
		values.put("share_num", num);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("my_interest_content", values, selection, selectionArgs);
	}

	// 更新收藏状态
	public final void updateLoveState(int id, int numLove, int byMe) {
		// 操作完成
		ContentValues values = new ContentValues();
		values.put("love_num", numLove);
		values.put("is_love", byMe);
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("my_interest_content", values, selection, selectionArgs);
		// 保存最新的赞状态
		this.updateLoveState(id, byMe);
	}

	// 更新评论消息
	public final void updateComments(int id, List<JsonContentComment> comment) {
		// 操作完成
		ContentValues values = new ContentValues();
		Gson gson = GsonFactory.createGson();
		// The whole list replaces the stored JSON; a null list is stored as the JSON text null.
		values.put("comment_list_json", gson.toJson(comment));
		String selection = "id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		this.update("my_interest_content", values, selection, selectionArgs);
	}

	public final int count() {
		// Deletes every row of the table and returns delete's result.
		return this.delete("my_interest_content", null, null);
	}

	public final void deleteByOtherUser(int userId) {
		this.delete("my_interest_content", "other_user_id=?",
				new String[] { String.valueOf(userId) });
	}

	public final int countByGroup(int groupId) {
		// Deletes the rows of this group and returns delete's result.
		return this.delete("my_interest_content", "group_id=?",
				new String[] { String.valueOf(groupId) });
	}

	public final int deleteById(int id) {
		return this.delete("my_interest_content", "id = ?",
				new String[] { String.valueOf(id) });
	}

	public final List<AbstractJsonContent> getContents(int otherUserId) {
		Gson gson = GsonFactory.createGson();
		Type commentListType = new TypeToken<List<JsonContentComment>>() {
		}.getType();
		// Stays null until the first row is read, so a user with no cached rows gets null, not an
		// empty list.
		List<AbstractJsonContent> contents = null;
		String sql = "SELECT "
				+ "id,  title, description, longitude, latitude, create_time, "
				+ "love_num, comment_num,share_num, group_id, group_name,"
				+ "group_create_id, template_id, pic_url,volum_url, play_time, width, "
				+ "height, comment_list_json,is_love " + ",user_id, nick_name, head,wap_url "
				+ "FROM my_interest_content where other_user_id=? ORDER BY id desc ";
		Cursor cursor = this.rawQuery(sql,
				new String[] { String.valueOf(otherUserId) });
		AbstractJsonContent content;
		JsonContentGroup group;
		JsonUser user;
		System.out.println("---------------" + cursor.getCount());
		while (cursor.moveToNext()) {
			if (contents == null) {
				contents = new ArrayList<AbstractJsonContent>();
			}
			content = new AbstractJsonContent();
			content.setId(cursor.getInt(0));
			content.setTitle(cursor.getString(1));
			content.setDescription(cursor.getString(2));
			content.setLongitude(cursor.getFloat(3));
			content.setLatitude(cursor.getFloat(4));
			content.setCreateTime(cursor.getLong(5));
			content.setLoveNum(cursor.getInt(6));
			content.setCommentNum(cursor.getInt(7));
			content.setShareNum(cursor.getInt(8));
			// A group and a creator object are built for every row, even when those columns were
			// left unset on save.
			group = new JsonContentGroup();
			group.setId(cursor.getInt(9));
			group.setGroupName(cursor.getString(10));
			group.setUserId(cursor.getInt(11));
			group.setTemplateId(cursor.getInt(12));
			content.setGroup(group);
			content.setPicUrl(cursor.getString(13));
			content.setVolumUrl(cursor.getString(14));
			content.setPlayTime(cursor.getInt(15));
			content.setWidth((int) cursor.getFloat(16));
			content.setHeight((int) cursor.getFloat(17));
			content.setComments((List<JsonContentComment>) gson.fromJson(
					cursor.getString(18), commentListType));
			// 保存是否已收藏
			content.setIsLove(cursor.getInt(19));
			user = new JsonUser();
			user.setUserId(cursor.getInt(20));
			user.setNickName(cursor.getString(21));
			user.setHead(cursor.getString(22));
			content.setCreator(user);
			content.setWapUrl(cursor.getString(23));
			contents.add(content);
		}
		cursor.close();
		return contents;
	}

	public final HashMap<Integer, Integer> getLoveStates(int otherUserId) {
		HashMap<Integer, Integer> contents = new HashMap<Integer, Integer>();
		// Maps content id to is_love for one user; the ORDER BY has no effect on the HashMap.
		String sql="SELECT id, is_love FROM my_interest_content where other_user_id=? ORDER BY id desc ";
		Cursor cursor = this.rawQuery(sql,
				new String[] { String.valueOf(otherUserId) });
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int isLove = cursor.getInt(1);
			contents.put(id, isLove);
		}
		cursor.close();
		return contents;
	}

}
