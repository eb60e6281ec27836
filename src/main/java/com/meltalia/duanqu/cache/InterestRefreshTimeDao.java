/*
 * Keeps one last-refresh timestamp per other user in interest_last_refresh_time. saveRefreshTime
 * checks for the user's row and updates it or inserts one, and getRefreshTime reads it back.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class InterestRefreshTimeDao extends BaseCache
{
   public InterestRefreshTimeDao(Context context)
   {
      super(context);
   }
   
   public void saveRefreshTime(int otherUserId, long refreshTime)
   {
      ContentValues values = new ContentValues();
      
      values.put("other_user_id", otherUserId);
      values.put("last_refresh_time", refreshTime);
      
      // Looking up the row first lets one user's timestamp be overwritten instead of added again.
      boolean hasRecord = false;
      
      Cursor cursor =
         query("interest_last_refresh_time", new String[]{"other_user_id",}, "other_user_id=?", new String[]{String.valueOf(otherUserId),});
      if (cursor.getCount() > 0)
      {
         hasRecord = true;
      }
      
      cursor.close();
      
      if (hasRecord == false)
      {
         insert("interest_last_refresh_time", values);
      }
      else
      {
         update("interest_last_refresh_time", values, "other_user_id=?", new String[]{String.valueOf(otherUserId),});
      }
   }
   
   /**
    * Returns 0 when nothing was saved for this user, which callers can take as "never refreshed".
    */
   public long getRefreshTime(int otherUserId)
   {
      long refreshTime = 0;
      
      Cursor cursor =
         query("interest_last_refresh_time",
            new String[]{
               "last_refresh_time"
               },
            "other_user_id=?", new String[]{String.valueOf(otherUserId)});

      if (cursor.moveToFirst())
      {
         refreshTime = cursor.getLong(0);
      }
      
      cursor.close();

      return refreshTime;
   }
}
