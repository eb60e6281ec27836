/*
 * Keeps refresh timestamps in three tables. last_refresh_time is one shared row with a column per
 * screen. group_last_refresh_time and message_last_refresh_time hold a row per group and per
 * conversation. Each single-row setter updates every row when any row exists, and otherwise
 * inserts a row holding only its own column. Each getter returns 0 when there is no row.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class RefreshTimeDao extends BaseCache
{
   public RefreshTimeDao(Context context)
   {
      super(context);
   }
   
   /**
    * After the first insert by any setter, hasRecord is true, so later setters for other columns
    * update that same row.
    */
   public void setDynamicRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("dynamic_last_refresh_time", refreshTime);
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }
   }
   
   /**
    * Returns 0 when there is no row; the Action, Find, Side, Tag and Newest getters below work the
    * same way.
    */
   public long getDynamicRefreshTime()
   {
      long time = 0;
      
      Cursor cursor = query("last_refresh_time", new String[] {"dynamic_last_refresh_time"}, null, null);
      if (cursor.moveToFirst()) time = cursor.getLong(0);
      
      cursor.close();
      return time;
   }
   
   public long getActionRefreshTime()
   {
      long time = 0;
      
      Cursor cursor = query("last_refresh_time", new String[] {"action_refresh_time"}, null, null);
      if (cursor.moveToFirst()) time = cursor.getLong(0);
      
      cursor.close();
      return time;
   }
   
   /**
    * A first insert writes only action_refresh_time, so the other columns start at the table
    * defaults.
    */
   public void setActionRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("action_refresh_time", refreshTime);
      
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }
   }
   
   public void setFindRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("find_last_refresh_time", refreshTime);
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }
   }
   
   
   public long getFindRefreshTime()
   {
      long time = 0;
      
      Cursor cursor = query("last_refresh_time", new String[] {"find_last_refresh_time"}, null, null);
      if (cursor.moveToFirst()) time = cursor.getLong(0);
      
      cursor.close();
      return time;
   }
   
   public void setSideRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("side_last_refresh_time", refreshTime);
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }
   }
   
   public long getSideRefreshTime()
   {
      long time = 0;
      
      Cursor cursor = query("last_refresh_time", new String[] {"side_last_refresh_time"}, null, null);
      if (cursor.moveToFirst()) time = cursor.getLong(0);
      
      cursor.close();
      return time;
   }

   public void setTagRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("tag_last_refresh_time", refreshTime);
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }  
   }
   
   public long getTagRefreshTime()
   {
      long time = 0;
      
      Cursor cursor = query("last_refresh_time", new String[] {"tag_last_refresh_time"}, null, null);
      if (cursor.moveToFirst()) time = cursor.getLong(0);
      
      cursor.close();
      return time;
   }
   
   /**
    * Writes the conversation-list timestamp into the shared single row, like the other single-row
    * setters.
    */
   public void setMessageConversationRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("message_conversation_last_refresh_time", refreshTime);
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }
   }
   
   /**
    * Uses a row per group: the group's row is updated when it exists, otherwise one is inserted.
    */
   public void setGroupRefreshTime(int groupId, long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("group_id", groupId);
      values.put("last_refresh_time", refreshTime);
      
      boolean hasRecord = false;
      
      Cursor cursor = query("group_last_refresh_time", new String[]{"_id",}, "group_id=?", new String[]{String.valueOf(groupId),});
      if (cursor.getCount() > 0)
      {
         hasRecord = true;
      }
      
      cursor.close();
      
      if (hasRecord == false)
      {
         insert("group_last_refresh_time", values);
      }
      else
      {
         update("group_last_refresh_time", values, "group_id=?", new String[]{String.valueOf(groupId),});
      }  
   }
   
   /**
    * Returns 0 when the group has no stored time.
    */
   public long getGroupRefreshTime(int groupId)
   {
      long refreshTime = 0;
      
      Cursor cursor =query("group_last_refresh_time", new String[] {"last_refresh_time"}, "group_id=?", new String[]{String.valueOf(groupId)});
      if (cursor.moveToFirst())
      {
         refreshTime = cursor.getLong(0);
      }
      
      cursor.close();
      
      return refreshTime;
   }
   
   /**
    * userId is stored in the conversation_id column, matching MessageConversationDao, which uses
    * the other user's id as the conversation id.
    */
   public void setMessageRefreshTime(int userId, long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("conversation_id", userId);
      values.put("last_refresh_time", refreshTime);
      
      boolean hasRecord = false;

      Cursor cursor = query("message_last_refresh_time", new String[]{"_id",}, "conversation_id=?", new String[]{String.valueOf(userId),});
      if (cursor.getCount() > 0)
      {
         hasRecord = true;
      }
      
      cursor.close();
      
      if (hasRecord == false)
      {
         insert("message_last_refresh_time", values);
      }
      else
      {
         update("message_last_refresh_time", values, "conversation_id=?", new String[]{String.valueOf(userId),});
      }  
   }
   
   /**
    * Returns 0 when no time is stored for this id.
    */
   public long getMessageRefreshTime(int userId)
   {
      long refreshTime = 0;
      
      Cursor cursor =query("message_last_refresh_time", new String[] {"last_refresh_time"}, "conversation_id=?", new String[]{String.valueOf(userId)});
      if (cursor.moveToFirst())
      {
         refreshTime = cursor.getLong(0);
      }
      
      cursor.close();
      
      return refreshTime;
   }

   
   /**
    * True when last_refresh_time holds any row; every single-row setter uses it to choose update
    * or insert.
    */
   private boolean hasRecord()
   {
      Cursor cursor = query("last_refresh_time", new String[] {"_id"}, null, null);
      boolean has =  cursor.getCount() > 0;
      cursor.close();
      return has;
   }
   
   /**
    * Same upsert pattern for newest_last_refresh_time in the shared row.
    */
   public void setNewestRefreshTime(long refreshTime)
   {
      ContentValues values = new ContentValues();
      values.put("newest_last_refresh_time", refreshTime);
      if (!hasRecord())
      {
         insert("last_refresh_time", values);
      }
      else
      {
         update("last_refresh_time", values, null, null);
      }  
   }
   
   public long getNewestRefreshTime()
   {
      long time = 0;
      
      Cursor cursor = query("last_refresh_time", new String[] {"newest_last_refresh_time"}, null, null);
      if (cursor.moveToFirst()) time = cursor.getLong(0);
      
      cursor.close();
      return time;  
   }
   
   
}
