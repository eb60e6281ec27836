/*
 * Mirrors contact phone numbers in phone_number. updateNumbers applies a map of added and removed
 * numbers inside one transaction, and getNumbers reads back the distinct stored numbers.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 缓存所有联系人的号码
 */
public final class PhoneNumberCache extends BaseCache {

	public PhoneNumberCache(Context context) {
		super(context);
	}

	/**
	 * 获取当前所有联系人手机号码
	 */
	public final List<String> getNumbers(){
		List<String> numbers = new ArrayList<String>();
		// distinct hides duplicates, since updateNumbers inserts without checking whether a number
		// is already stored.
		Cursor cursor = rawQuery("select distinct number from phone_number",(String[])null);
		// An empty table gives an empty list, not null.
		if(cursor.moveToFirst()){
			do{
				numbers.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return numbers;
	}
	
	/**
	 * 更新所有联系人号码
	 * @param numbers
	 * 如果为 0,表示新增联系人，需要插入该号码到数据库
	 * 如果为 1,表示删除联系人，需要从数据移除该号码
	 */
	public final void updateNumbers(HashMap<String,Integer> numbers){
		beginTransaction();
		Iterator<Map.Entry<String, Integer>>  it = numbers.entrySet().iterator(); 
		while(it.hasNext()){
			Map.Entry<String, Integer> entry = it.next();
			String number = entry.getKey();
			int type = numbers.get(number);
			// Only codes 0 and 1 act; any other value leaves the number untouched. Code 1 deletes
			// every row holding that number.
			if(type==0){
				ContentValues values = new ContentValues();
				values.put("number", number);
				insert("phone_number",values);
			}else if(type==1){
				delete("phone_number", "number=?", new String[]{number});
			}
			
		}
		setTransactionSuccessful();
		endTransaction();
	}
	
	/**
	 * 清除相关表数据
	 */
	public final void clear(){
		delete("phone_number", null, null);
	}
	
}
