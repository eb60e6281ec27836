/*
 * Stores two display settings, group sort and group layout, in group_sort_layout. Each setter
 * updates all rows when any row exists and otherwise inserts one. Each getter reads the first row
 * and returns 0 when the table is empty.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class GroupSortLayoutDao extends BaseCache
{
   
   public GroupSortLayoutDao(Context context)
   {
      super(context);
   }
   
   /**
    * The update uses no where clause, so it hits every row; a first insert writes only group_sort,
    * leaving group_layout to the table default.
    */
   public void setGroupSort(int groupSort)
   {
      if (hasRecord())
      {
         ContentValues values = new ContentValues();
         values.put("group_sort", groupSort);
         update("group_sort_layout", values, null, null);
      }
      else
      {
         ContentValues values = new ContentValues();
         values.put("group_sort", groupSort);
         insert("group_sort_layout", values);
      }
   }
   
   /**
    * Mirrors setGroupSort for the group_layout column.
    */
   public void setGroupLayout(int groupLayout)
   {
      if (hasRecord())
      {
         ContentValues values = new ContentValues();
         values.put("group_layout", groupLayout);
         update("group_sort_layout", values, null, null);
      }
      else
      {
         ContentValues values = new ContentValues();
         values.put("group_layout", groupLayout);
         insert("group_sort_layout", values);
      }
   }
   
   /**
    * Returns 0 when no row exists.
    */
   public int getGroupSort()
   {
      Cursor cursor = query("group_sort_layout", new String[]{"group_sort",}, null, null);
      
      int groupSort = 0;
      if (cursor.moveToFirst())
      {
         groupSort = cursor.getInt(0);
      }
      cursor.close();
      
      return groupSort;
   }
   
   public int getGroupLayout()
   {
      Cursor cursor = query("group_sort_layout", new String[]{"group_layout",}, null, null);
      
      int groupLayout = 0;
      if (cursor.moveToFirst())
      {
         groupLayout = cursor.getInt(0);
      }
      cursor.close();
      
      return groupLayout;
   }
   
   /**
    * True when the table has any row at all.
    */
   private boolean hasRecord()
   {
      Cursor cursor = query("group_sort_layout", new String[]{"_id",}, null, null);
      boolean has = cursor.getCount() > 0;
      cursor.close();
      return has;
   }
}
