/*
 * Caches group feed items in the group_content table and keeps per-group content id bounds in
 * group_max_min_content_id. saveContents flattens each item, its creator and its group into one
 * row, storing the comment list as a JSON string. getContentsByGroup reverses that mapping,
 * returning rows newest id first. The bound setters check for an existing row first, so each group
 * reuses one row. Love changes are written both to this table's is_love column and through the
 * inherited saveLoveState and updateLoveState.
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

public final class GroupContentDao extends ContentLoveCache
{
   public GroupContentDao(Context context)
   {
      super(context);
   }
   
   /**
    * Returns 0 when the group has no bounds row, so 0 also means "not yet known"; if several rows
    * match, the first one is used.
    */
   public int getMaxContentId(int groupId)
   {
      Cursor cursor = query("group_max_min_content_id", new String[]{"max_content_id",}, "group_id=?", new String[]{String.valueOf(groupId),});
      int maxContentId = 0;
      if (cursor.moveToFirst())
      {
         maxContentId = cursor.getInt(0);
      }
      cursor.close();
      return maxContentId;
   }
   
   /**
    * Writes only group_id and max_content_id, so an update leaves the group's stored
    * min_content_id as it was.
    */
   public void setMaxContentId(int groupId, int maxContentId)
   {
      ContentValues values = new ContentValues();
      values.put("group_id", groupId);
      values.put("max_content_id", maxContentId);
      // Choosing update or insert from the existence check means repeated calls for one group
      // reuse its row instead of adding another.
      if (hasMaxMinRecord(groupId))
      {
         update("group_max_min_content_id", values, "group_id=?", new String[]{String.valueOf(groupId),});
      }
      else
      {
         insert("group_max_min_content_id", values);
      }
   }
   
   /**
    * Same lookup as getMaxContentId on the min column, with 0 when no row exists.
    */
   public int getMinContentId(int groupId)
   {
      Cursor cursor = query("group_max_min_content_id", new String[]{"min_content_id",}, "group_id=?", new String[]{String.valueOf(groupId),});
      int minContentId = 0;
      if (cursor.moveToFirst())
      {
         minContentId = cursor.getInt(0);
      }
      cursor.close();
      return minContentId;
   }
   
   public void setMinContentId(int groupId, int minContentId)
   {
      ContentValues values = new ContentValues();
      values.put("group_id", groupId);
      values.put("min_content_id", minContentId);
      if (hasMaxMinRecord(groupId))
      {
         update("group_max_min_content_id", values, "group_id=?", new String[]{String.valueOf(groupId),});
      }
      else
      {
         insert("group_max_min_content_id", values);
      }
   }
   
   /**
    * True when at least one bounds row matches the group; both bound setters rely on it to pick
    * update or insert.
    */
   private boolean hasMaxMinRecord(int groupId)
   {
      Cursor cursor = query("group_max_min_content_id", new String[]{"_id",}, "group_id=?", new String[]{String.valueOf(groupId),});
      boolean has = cursor.getCount() > 0;
      cursor.close();
      return has;
   }
   
   /**
    * Drops the bounds of every group at once, not just one.
    */
   public void clearMaxMinContentIds()
   {
      delete("group_max_min_content_id", null, null);
   }
   
   /**
    * True if any cached item row carries this group_id.
    */
   public boolean hasGroupContent(int groupId)
   {
      Cursor cursor = query("group_content", new String[]{"id",}, "group_id=?", new String[]{String.valueOf(groupId),});
      boolean has = cursor.getCount() > 0;
      cursor.close();
      return has;
   }
   
   /**
    * Inserts every valid item inside one transaction and records each item's love state as it
    * goes.
    */
   public void saveContents(List<AbstractJsonContent> contents)
   {
      // Marking the transaction successful before endTransaction is what commits the whole batch
      // together.
      beginTransaction();
      
      Gson gson = GsonFactory.createGson();
      
      for (int i = 0; i < contents.size(); ++i)
      {
         
         ContentValues values = new ContentValues();
         
         AbstractJsonContent content = contents.get(i);
         
         // Null entries and items with id 0 are skipped, so they reach neither the table nor the
         // love state.
         if (content != null && content.getId() != 0)
         {
            // The comment list becomes one JSON string; getContentsByGroup parses it back with a
            // List<JsonContentComment> type token.
            values.put("comment_list_json", gson.toJson(content.getComments()));
            
            values.put("id", content.getId());
            values.put("type", content.getType());
            // Null strings are left out of the row instead of being written as explicit values;
            // the same applies to every null check below.
            if (content.getTitle() != null)
            {
               values.put("title", content.getTitle());
            }
            values.put("longitude", content.getLongitude());
            values.put("latitude", content.getLatitude());
            values.put("create_time", content.getCreateTime());
            values.put("love_num", content.getLoveNum());
            values.put("comment_num", content.getCommentNum());
            values.put("share_num", content.getShareNum());
            
            // Without a creator, user_id, nick_name and head are not written for this row.
            if (content.getCreator() != null)
            {
               values.put("user_id", content.getCreator().getUserId());
               if (content.getCreator().getNickName() != null)
               {
                  values.put("nick_name", content.getCreator().getNickName());
               }
               if (content.getCreator().getHead() != null)
               {
                  values.put("head", content.getCreator().getHead());
               }
            }
            
            if (content.getGroup() != null)
            {
               values.put("group_id", content.getGroup().getId());
               if (content.getGroup().getGroupName() != null)
               {
                  values.put("group_name", content.getGroup().getGroupName());
               }
               values.put("template_id", content.getGroup().getTemplateId());
               // The group's owner user id goes into group_create_id; on read it is restored into
               // JsonContentGroup.setUserId.
               values.put("group_create_id", content.getGroup().getUserId()); // fill
                                                                              // the
                                                                              // groupCreateId
            }
            values.put("is_love", content.getIsLove());
            
            if (content.getDescription() != null)
            {
               values.put("description", content.getDescription());
            }
            if (content.getWapUrl() != null)
            {
               values.put("wap_url", content.getWapUrl());
            }
            if (content.getPicUrl() != null)
            {
               values.put("pic_url", content.getPicUrl());
            }
            if (content.getVolumUrl() != null)
            {
               values.put("volum_url", content.getVolumUrl());
            }
            
            values.put("play_time", content.getPlayTime());
            values.put("width", content.getWidth());
            values.put("height", content.getHeight());
            
            // A plain insert with no existence check, unlike the bound setters.
            insert("group_content", values);
            
            // save the love state of the content
            saveLoveState(content);
         }
         
      }
      
      setTransactionSuccessful();
      
      endTransaction();
      
   }
   
   /**
    * Removes only this group's cached items; its bounds row stays.
    */
   public void deleteByGroup(int groupId)
   {
      delete("group_content", "group_id=?", new String[]{String.valueOf(groupId),});
   }
   
   public void deleteById(int id) 
   {
       delete("group_content", "id = ?", new String[]{String.valueOf(id)});
   }   
   
   
   /**
    * Returns null, not an empty list, when the group has no rows, because the list is only created
    * on the first row, so callers must check for null.
    */
   public List<AbstractJsonContent> getContentsByGroup(int groupId)
   {
      Gson gson = GsonFactory.createGson();
      // The anonymous TypeToken subclass keeps the generic List<JsonContentComment> type for Gson
      // to parse into.
      Type type = new TypeToken<List<JsonContentComment>>()
      {}.getType();
      
      List<AbstractJsonContent> contents = null;
      // The column order here fixes the indexes 0 to 24 read below, so both must change together;
      // note group_create_id sits at 15, ahead of template_id at 16.
      String sql =
         "SELECT id, type, title, description, longitude, latitude, create_time, love_num, comment_num,share_num, user_id, nick_name, head, "
            + "group_id, group_name,group_create_id, template_id, pic_url,volum_url, play_time, width, height, comment_list_json,is_love, wap_url FROM group_content "
            + "where group_id=? order by id desc ";
      Cursor cursor = rawQuery(sql, new String[]{String.valueOf(groupId),});
      while (cursor.moveToNext())
      {
         if (contents == null)
         {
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
         
         // A creator and a group object are built for every row, even for items that were saved
         // without them.
         JsonUser creator = new JsonUser();
         creator.setUserId(cursor.getInt(10));
         creator.setNickName(cursor.getString(11));
         creator.setHead(cursor.getString(12));
         content.setCreator(creator);
         
         JsonContentGroup contentGroup = new JsonContentGroup();
         contentGroup.setId(cursor.getInt(13));
         contentGroup.setGroupName(cursor.getString(14));
         contentGroup.setUserId(cursor.getInt(15));
         contentGroup.setTemplateId(cursor.getInt(16));
         content.setGroup(contentGroup);
         
         content.setPicUrl(cursor.getString(17));
         content.setVolumUrl(cursor.getString(18));
         content.setPlayTime(cursor.getInt(19));

         // Width and height are read as floats and truncated, so a stored 720.9 comes back as 720.
         content.setWidth((int) cursor.getFloat(20));
         content.setHeight((int) cursor.getFloat(21));
         
         // The Gson result is cast unchecked to the comment list type.
         content.setComments((List<JsonContentComment>) gson.fromJson(cursor.getString(22), type));
         
         content.setIsLove(cursor.getInt(23));
         
         content.setWapUrl(cursor.getString(24));
         
         contents.add(content);
      }
      cursor.close();
      return contents;
   }
   
   public void clearContents()
   {
      delete("group_content", null, null);
   }
   
   /**
    * Changes only comment_num on the row with this id.
    */
   public void setCommentNum(int id, int commentNum)
   {
      ContentValues values = new ContentValues();
      
      values.put("comment_num", commentNum);
      update("group_content", values, "id=?", new String[]{String.valueOf(id),});
   }
   
   public void setShareNum(int id, int shareNum)
   {
      ContentValues values = new ContentValues();
      values.put("share_num", shareNum);
      update("group_content", values, "id=?", new String[]{String.valueOf(id),});
   }
   
   /**
    * Updates the row's counters and then the inherited love store, keeping both sources of love
    * state in step.
    */
   public void updateContentLove(int id, int loveNum, int isLove)
   {
      ContentValues values = new ContentValues();
      values.put("love_num", loveNum);
      values.put("is_love", isLove);
      update("group_content", values, "id=?", new String[]{String.valueOf(id),});
      
      updateLoveState(id, isLove);
   }
   
   /**
    * Replaces the whole stored comment JSON with the new list.
    */
   public void updateComments(int id, List<JsonContentComment> comments)
   {
      Gson gson = GsonFactory.createGson();
      
      ContentValues values = new ContentValues();
      
      values.put("comment_list_json", gson.toJson(comments));
      update("group_content", values, "id=?", new String[]{String.valueOf(id),});
   }
   
   /**
    * Maps each cached item id in the group to its is_love value, returning an empty map, not null,
    * when there are none; the HashMap does not keep the query's descending order.
    */
   public HashMap<Integer, Integer> getLoveStateMap(int groupId)
   {
      HashMap<Integer, Integer> loveStateMap = new HashMap<Integer, Integer>();
      
      String sql = "SELECT id, is_love FROM group_content where group_id=? ORDER BY id desc ";
      Cursor cursor = rawQuery(sql, new String[]{String.valueOf(groupId)});
      while (cursor.moveToNext())
      {
         int _id = cursor.getInt(0);
         int isLove = cursor.getInt(1);
         loveStateMap.put(_id, isLove);
      }
      cursor.close();
      
      return loveStateMap;
   }
   
}
