/*
 * Records loved content ids in the love table, one row per id, since addLove checks hasLove before
 * inserting.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class LoveDao extends BaseCache
{
   public LoveDao(Context context)
   {
      super(context);
   }
   
   /**
    * True when any row holds this content id.
    */
   public boolean hasLove(int contentId)
   {
      Cursor cursor = query("love", new String[]{"content_id",}, "content_id=?", new String[]{String.valueOf(contentId),});
      boolean has = cursor.getCount() > 0;
      cursor.close();
      return has;
   }
   
   public void addLove(int contentId)
   {
      ContentValues values = new ContentValues();
      values.put("content_id", contentId);
      
      // Skipping ids already present keeps duplicate rows out.
      if (!hasLove(contentId))
      {
         insert("love", values);
      }
   }
   
}
