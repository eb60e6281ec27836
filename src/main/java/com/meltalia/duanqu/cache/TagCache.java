/*
 * Caches tag data in tag_info. saveTags bulk-inserts tags in one transaction. getTags and
 * getUpdateNums read them back as objects or as a tag-id-to-update-count map, and resetUpdateNum
 * zeroes one tag's count. hasTags tells whether anything is cached.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.model.response.tag.JsonTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存标签信息
 */
public final class TagCache extends BaseCache {

	public TagCache(Context context) {
		super(context);
	}

	/**
	 * 是否有缓存的标签数据
	 */
	public final boolean hasTags(){
		boolean has = false;
		// Only the row count matters; the tag IDs are not read.
		Cursor cursor = query("tag_info", new String[]{"tag_id"}, null, null);
		if(cursor.getCount()>0){
			has = true;
		}
		cursor.close();
		return has;
	}
	
	/**
	 * 将指定标签的最近更新数清零
	 */
	public final void resetUpdateNum(int tagId){
		ContentValues values = new ContentValues();
		values.put("update_num", 0);
		// Every row with that tag_id is set to 0; an unknown tag changes nothing.
		update("tag_info", values, "tag_id=?",new String[]{String.valueOf(tagId)});
	}
	
	/**
	 * 保存标签信息
	 */
	public final void saveTags(List<JsonTag> tags){
		beginTransaction();
		for(int i=0;i<tags.size();i++){
			ContentValues values = new ContentValues();
			JsonTag tag = tags.get(i);
			// Null tags are skipped. Tag name and picture URL are left out of the insert when
			// null.
			if(tag==null){
				continue;
			}
			
			values.put("tag_id", tag.getTagId());
			if(tag.getTagName()!=null){
				values.put("tag_name", tag.getTagName());
			}
			if(tag.getPicUrl()!=null){
				values.put("pic_url", tag.getPicUrl());
			}
			values.put("width", tag.getWidth());
			values.put("height", tag.getHeight());
			values.put("update_num", tag.getUpdateNum());

			// Plain insert with no duplicate check, so saving the same tag twice gives two rows.
			insert("tag_info", values);
		}
		setTransactionSuccessful();
		endTransaction();
	}
	
	/**
	 * 获取所有标签
	 */
	public final List<JsonTag> getTags(){
		List<JsonTag> tags = new ArrayList<JsonTag>();
		// No order is given, so the list follows whatever order the query returns.
		Cursor cursor = query("tag_info", new String[]{
														"tag_id",
														"tag_name",
														"pic_url",
														"width",
														"height",
														"update_num"
												}, null, null);
		while(cursor.moveToNext()){
			JsonTag tag = new JsonTag();
			tag.setTagId(cursor.getInt(0));
			tag.setTagName(cursor.getString(1));
			tag.setPicUrl(cursor.getString(2));
			tag.setWidth(cursor.getInt(3));
			tag.setHeight(cursor.getInt(4));
			tag.setUpdateNum(cursor.getInt(5));
			tags.add(tag);
		}
		
		cursor.close();
		return tags;
	}
	
	/**
	 * 获取标签最近更新数
	 */
	public final HashMap<Integer,Integer> getUpdateNums(){
		HashMap<Integer,Integer> updateNums = new HashMap<Integer, Integer>();
		Cursor cursor = query("tag_info", new String[]{
														"tag_id",
														"update_num"
														}, null, null);
		// With duplicate tag_id rows, the later row read overwrites the earlier count in the map.
		while(cursor.moveToNext()){
			int tagId = cursor.getInt(0);
			int updateNum = cursor.getInt(1);
			updateNums.put(tagId, updateNum);
		}
		
		cursor.close();
		return updateNums;
	}
	
	/**
	 * 清除所有数据
	 */
	public final void clear(){
		delete("tag_info", null, null);
	}
}
