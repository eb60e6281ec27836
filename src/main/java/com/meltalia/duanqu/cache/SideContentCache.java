/*
 * Caches feed items in side_content and extends ContentLoveCache, so love state is also written
 * through its saveLoveState and updateLoveState. saveContents flattens each item into one row,
 * with its creator and group fields and its comments as JSON, all inside one transaction.
 * loadContents rebuilds pages of 15 in insert order. The update methods change single columns of
 * rows matched by item id, and getLoveStates maps each id to its is_love flag.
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

/**
 * 缓存短趣信息
 */
public final class SideContentCache extends ContentLoveCache{

	public SideContentCache(Context context) {
		super(context);
	}
	
	/**
	 * 判断是否有缓存的短趣
	 */
	public final boolean hasContent(){
		boolean has = false;
		// Only the row count is used; the id values are never read.
		Cursor cursor = query("side_content", new String[]{"id"}, null, null);
		if(cursor.getCount()>0){
			has = true;
		}
		cursor.close();
		return has;
	}
	
	/**
	 * 缓存短趣信息
	 */
	public final void saveContents(List<AbstractJsonContent> contents){
		beginTransaction();
		Gson gson = GsonFactory.createGson();
		for(int i=0;i<contents.size();i++){
			ContentValues values = new ContentValues();
			AbstractJsonContent content = contents.get(i);
			
			// Null entries and items with id 0 are skipped, so they never reach side_content or
			// the love state.
			if(content==null||content.getId()==0){
				continue;
			}
			
			values.put("comment_list_json", gson.toJson(content.getComments()));
			values.put("id", content.getId());
			values.put("type", content.getType());
			// Optional text fields are put only when non-null and are otherwise left out of the
			// insert.
			if(content.getTitle()!=null){
				values.put("title", content.getTitle());
			}
			values.put("longitude", content.getLongitude());
			values.put("latitude", content.getLatitude());
			values.put("create_time", content.getCreateTime());
			values.put("love_num", content.getLoveNum());
			values.put("comment_num", content.getCommentNum());
			values.put("share_num", content.getShareNum());
			// Without a creator or group, their columns are left out. loadContents still builds a
			// JsonUser and JsonContentGroup from whatever those columns hold.
			if(content.getCreator()!=null){
				values.put("user_id", content.getCreator().getUserId());
				if(content.getCreator().getNickName()!=null){
					values.put("nick_name", content.getCreator().getNickName());
				}
				if(content.getCreator().getHead()!=null){
					values.put("head", content.getCreator().getHead());
				}
			}
			if(content.getGroup()!=null){
				values.put("group_id", content.getGroup().getId());
				if(content.getGroup().getGroupName()!=null){
					values.put("group_name", content.getGroup().getGroupName());
				}
				values.put("template_id", content.getGroup().getTemplateId());
				
				values.put("group_create_id", content.getGroup().getUserId());
			}
			
			values.put("is_love", content.getIsLove());
			if(content.getDescription()!=null){
				values.put("description", content.getDescription());
			}
			if(content.getWapUrl()!=null){
				values.put("wap_url", content.getWapUrl());
			}
			if(content.getPicUrl()!=null){
				values.put("pic_url", content.getPicUrl());
			}
			if(content.getVolumUrl()!=null){
				values.put("volum_url", content.getVolumUrl());
			}
			values.put("play_time", content.getPlayTime());
			values.put("width", content.getWidth());
			values.put("height", content.getHeight());
			// This is always a plain insert with no existence check, so saving an item again adds
			// another row with the same id.
			insert("side_content", values);
			
			//is_love表
			saveLoveState(content);
		}
		setTransactionSuccessful();
		endTransaction();
	}
	
	/**
	 * 删除所有保存的短趣
	 */
	public final void clearAll(){
		delete("side_content", null, null);
	}
	
	/**
	 * 加载保存的data，每页15条
	 * @param index 偏移量
	 */
	public final List<AbstractJsonContent> loadContents(int index){
		List<AbstractJsonContent> contents = null;
		// Pages follow insertion order. index is a row offset, not a page number, so index 30
		// returns the 31st to 45th rows.
		Cursor cursor = rawQuery("SELECT id, type, title, description, longitude, latitude, create_time, love_num, comment_num,share_num, user_id, nick_name, head, group_id, group_name,group_create_id, template_id, pic_url,volum_url, play_time, width, height, comment_list_json,is_love,wap_url FROM side_content ORDER BY _id asc limit ? offset ?", new String[]{
														String.valueOf(15),
														String.valueOf(index)});
		System.out.println("---------------"+cursor.getCount());
		Gson gson = GsonFactory.createGson();
		Type type=new TypeToken<List<JsonContentComment>>(){}.getType();  
		// contents is created on the first row, so an empty page returns null rather than an empty
		// list, and callers must check for it.
		while(cursor.moveToNext()){
			if(contents==null){
				contents = new ArrayList<AbstractJsonContent>();
			}
			AbstractJsonContent content = new AbstractJsonContent();
			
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
			
			JsonUser user = new JsonUser();
			user.setUserId(cursor.getInt(10));
			user.setNickName(cursor.getString(11));
			user.setHead(cursor.getString(12));
			content.setCreator(user);
			
			JsonContentGroup group = new JsonContentGroup();
			group.setId(cursor.getInt(13));
			group.setGroupName(cursor.getString(14));
			group.setUserId(cursor.getInt(15));
			group.setTemplateId(cursor.getInt(16));
			content.setGroup(group);
			
			content.setPicUrl(cursor.getString(17));
			content.setVolumUrl(cursor.getString(18));
			
			content.setPlayTime(cursor.getInt(19));
			// Width and height are read as floats and truncated, so a stored 320.7 becomes 320.
			content.setWidth((int) cursor.getFloat(20));
			content.setHeight((int) cursor.getFloat(21));
			// The TypeToken preserves List<JsonContentComment>, so Gson rebuilds comment objects
			// from the saved JSON.
			List<JsonContentComment> comments = gson.fromJson(cursor.getString(22), type);
			content.setComments(comments);
			
			content.setIsLove(cursor.getInt(23));
			
			content.setWapUrl(cursor.getString(24));
			contents.add(content);
		}
		
		cursor.close();
		return contents;
	}
	
	//clear all data in table side_content
	public final void clear3(){
		delete("side_content", null, null);
	}
	//删除指定群组的短趣
	public final void removeByGroup(int groupId){
		// Matches group_id only, which is stored only for items saved with a group.
		delete("side_content", "group_id=?", new String[]{String.valueOf(groupId)});
	}
	
	/**
	 * 删除指定ID的短趣
	 */
	public final void removeById(int id){
		delete("side_content", "id = ?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * 根据内容ID更新评论数
	 */
	public final void updateCommentNum(int id,int num){
		ContentValues values = new ContentValues();
		values.put("comment_num", num);
		// Affects every row with that id; nothing is inserted if the id is absent.
		update("side_content", values, "id=?",new String[]{String.valueOf(id)});
	}
	
	/**
	 * 更新指定短趣喜欢个数和不喜欢
	 */
	public final void updateLove(int id,int num,int isLove){
		ContentValues values = new ContentValues();
		values.put("love_num", num);
		values.put("is_love", isLove);
		update("side_content", values, "id=?",new String[]{String.valueOf(id)});
		
		// is_love is kept both in side_content and, through updateLoveState, in the parent class's
		// love store, so both change together.
		updateLoveState(id, isLove);
	}
	
	/**
	 * 更新指定短趣的分享数
	 */
	public final void updateShareNum(int id,int num){
		ContentValues values = new ContentValues();
		values.put("share_num", num);
		update("side_content", values, "id=?",new String[]{String.valueOf(id)});
	}
	
	/**
	 * 更新指定短趣的评论
	 */
	public final void updateComments(int id,List<JsonContentComment> comments){
		ContentValues values = new ContentValues();
		Gson gson = GsonFactory.createGson();
		// Replaces the whole stored comment list with the given list serialized as JSON.
		values.put("comment_list_json", gson.toJson(comments));
		update("side_content", values, "id=?",new String[]{String.valueOf(id)});
	}
	
	/**
	 * 获取side_content喜欢状态
	 */
	public final HashMap<Integer, Integer> getLoveStates(){
		HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();
		// Rows sharing an id collapse into one map entry, and the last one read wins.
		Cursor cursor = rawQuery("SELECT id, is_love FROM side_content ORDER BY id desc ", (String[])null);
		 while (cursor.moveToNext()) {
			 int id = cursor.getInt(0);
			 int state = cursor.getInt(1);
			 states.put(id, state);
		 }
		 cursor.close();
		return states;
	}
}
