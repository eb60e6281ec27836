/*
 * Keeps a list of strings in input_data_info: saveBackString appends a row, getBackStrings reads
 * them all and clearBackStrings empties the table.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class InputDataDao extends BaseCache
{
   public InputDataDao(Context context)
   {
      super(context);
   }
   
   /**
    * Every call adds a new row, so duplicate strings are kept; a null string leaves back_string
    * out of the row.
    */
   public void saveBackString(String backString)
   {
      ContentValues values = new ContentValues();
      
      if (backString != null)
      {
         values.put("back_string", backString);
      }
      
      insert("input_data_info", values);
   }
   
   /**
    * Returns an empty list when there are no rows; with no ORDER BY, SQLite does not promise any
    * order.
    */
   public List<String> getBackStrings()
   {
      List<String> backStringList = new ArrayList<String>();
      
      Cursor cursor = query("input_data_info", new String[]{"back_string",}, null, null);
      while (cursor.moveToNext())
      {
         String text = new String();
         text = cursor.getString(0);
         backStringList.add(text);
      }
      
      cursor.close();
      
      return backStringList;
   }
   
   public void clearBackStrings()
   {
      delete("input_data_info", null, null);
   }
}
