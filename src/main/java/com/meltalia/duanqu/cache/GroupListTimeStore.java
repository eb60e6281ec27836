package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.data.TagIdTimeInfo;

import java.util.ArrayList;

/**
 * The server time of the last group list fetched for each tag, in "group_list_time"; sent back
 * with the tag list request so the server can count what changed since.
 */
public final class GroupListTimeStore extends BaseCache {

    public GroupListTimeStore(Context context) {
        super(context);
    }

    public final void saveGroupListTime(int tagId, long time) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        values.put("time", time);
        delete("group_list_time", "tag_id=?", new String[] { String.valueOf(tagId) });
        insert("group_list_time", values);
    }

    public final ArrayList<TagIdTimeInfo> getTagIdTimes() {
        ArrayList<TagIdTimeInfo> times = new ArrayList<TagIdTimeInfo>();
        Cursor cursor = query("group_list_time", new String[] { "tag_id", "time" }, null, null);
        while (cursor.moveToNext()) {
            TagIdTimeInfo info = new TagIdTimeInfo();
            info.setTagId(cursor.getInt(0));
            info.setTime(cursor.getLong(1));
            times.add(info);
        }
        cursor.close();
        return times;
    }
}
