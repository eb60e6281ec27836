/*
 * Caches the dynamic content feed in SQLite: replaceContents flattens each AbstractJsonContent
 * into a dynamic_content row, with its comments as a JSON string and its creator and group as
 * plain columns, and getContents rebuilds the objects in descending id order. A separate
 * single-row table holds the lowest and highest cached content ids for paging. The update methods
 * patch counters, comments, love state and avatars in place by content id, and love changes are
 * mirrored into the love table inherited from ContentLoveCache.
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
import java.util.List;

public final class DynamicContentCache extends ContentLoveCache {

    public DynamicContentCache(Context context) {
        super(context);
    }

    public final boolean hasContents() {

        // Only checks whether any row exists; the id column is fetched just to have a cursor to
        // count.
        Cursor cursor = query("dynamic_content", new String[] { "id" }, null, null);
        boolean r = cursor.getCount() > 0;
        cursor.close();
        return r;
    }

    public final int getMinContentId() {

        // Defaults to 0 when the paging table is empty.
        int id = 0;
        Cursor cursor = query("dynamic_max_min_content_id",
                new String[] { "min_content_id" }, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public final void setMinContentId(int minContentId) {

        ContentValues values = new ContentValues();
        values.put("min_content_id", minContentId);

        // Both bounds share one row: on an empty table setMinContentId(100) inserts it, and a
        // later setMaxContentId(200) updates that same row, leaving min 100 and max 200.
        if (hasMinMaxRow()) {
            // No where clause, so every row in the table takes the new value.
            update("dynamic_max_min_content_id", values, null, null);
        } else {
            insert("dynamic_max_min_content_id", values);
        }
    }

    public final int getMaxContentId() {

        int id = 0;
        Cursor cursor = query("dynamic_max_min_content_id",
                new String[] { "max_content_id" }, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public final void setMaxContentId(int maxContentId) {

        ContentValues values = new ContentValues();
        values.put("max_content_id", maxContentId);

        if (hasMinMaxRow()) {
            update("dynamic_max_min_content_id", values, null, null);
        } else {
            insert("dynamic_max_min_content_id", values);
        }
    }

    /**
     * Existence check used by both setters to choose between update and insert.
     */
    private boolean hasMinMaxRow() {

        Cursor cursor = query("dynamic_max_min_content_id", new String[] { "_id" }, null, null);
        boolean r = cursor.getCount() > 0;
        cursor.close();
        return r;
    }

    public final void clearMinMax() {
        delete("dynamic_max_min_content_id", null, null);
    }

    public final void replaceContents(List<AbstractJsonContent> contents) {

        // All inserts and love-state writes below happen in one transaction, which is marked
        // successful and ended after the loop.
        beginTransaction();

        Gson gson = GsonFactory.createGson();

        for (int i = 0; i < contents.size(); ++i) {
            ContentValues values = new ContentValues();

            AbstractJsonContent content = contents.get(i);

            // Skips null entries and entries whose id is 0, so neither produces a row or a
            // love-state entry.
            if (content != null && content.getId() != 0) {

                // The comment list is stored as one JSON string; a null list becomes the JSON text
                // null and reads back as null in getContents.
                values.put("comment_list_json", gson.toJson(content.getComments()));

                values.put("id", content.getId());

                values.put("type", content.getType());

                // Optional strings are left out of the values when null, so the insert does not
                // write those columns at all.
                if (content.getTitle() != null) {
                    values.put("title", content.getTitle());
                }

                values.put("longitude", content.getLongitude());
                values.put("latitude", content.getLatitude());

                values.put("create_time", content.getCreateTime());
                values.put("love_num", content.getLoveNum());
                values.put("comment_num", content.getCommentNum());
                values.put("share_num", content.getShareNum());

                // Creator columns, including user_id, are only written when a creator is present,
                // and its nickname and head only when they are non-null.
                if (content.getCreator() != null) {
                    values.put("user_id", content.getCreator().getUserId());
                    if (content.getCreator().getNickName() != null) {
                        values.put("nick_name", content.getCreator().getNickName());
                    }
                    if (content.getCreator().getHead() != null) {
                        values.put("head", content.getCreator().getHead());
                    }
                }

                if (content.getGroup() != null) {
                    values.put("group_id", content.getGroup().getId());
                    if (content.getGroup().getGroupName() != null) {
                        values.put("group_name", content.getGroup().getGroupName());
                    }

                    values.put("template_id", content.getGroup().getTemplateId());
                    values.put("group_create_id", content.getGroup().getUserId());

                }

                values.put("is_love", content.getIsLove());

                if (content.getDescription() != null) {
                    values.put("description", content.getDescription());
                }

                if (content.getWapUrl() != null) {
                    values.put("wap_url", content.getWapUrl());
                }

                if (content.getPicUrl() != null) {
                    values.put("pic_url", content.getPicUrl());
                }

                if (content.getVolumUrl() != null) {
                    values.put("volum_url", content.getVolumUrl());
                }

                values.put("play_time", content.getPlayTime());

                // Width and height are written as floats here and read back with getFloat cast to
                // int, so 720 round-trips as 720.0 and then 720.
                values.put("width",  (float) content.getWidth());
                values.put("height", (float) content.getHeight());

                insert("dynamic_content", values);
                // Also records the love flag in the inherited love table, replacing any earlier
                // row for this id.
                saveLoveState(content);
            }

        }

        setTransactionSuccessful();
        endTransaction();

    }

    public final void updateComments(int contentId, List<JsonContentComment> comments) {

        ContentValues values = new ContentValues();
        Gson gson = GsonFactory.createGson();
        // Replaces the whole stored comment list for the content with the given list serialized as
        // JSON.
        values.put("comment_list_json", gson.toJson(comments));

        update("dynamic_content", values, "id=?", new String[] { String.valueOf(contentId) });
    }

    public final void updateCommentNum(int contentId, int commentNum) {

        ContentValues values = new ContentValues();
        values.put("comment_num", commentNum);

        update("dynamic_content", values, "id=?", new String[] { String.valueOf(contentId), });
    }

    public final void updateShareNum(int contentId, int shareNum) {

        ContentValues values = new ContentValues();
        values.put("share_num", shareNum);

        update("dynamic_content", values, "id=?", new String[] { String.valueOf(contentId), });
    }

    public final void updateLove(int contentId, int loveNum, int isLove) {

        ContentValues values = new ContentValues();
        values.put("love_num", loveNum);

        values.put("is_love", isLove);

        // Counter and flag are updated together on the content row, then the flag alone is
        // mirrored into the love table, which only changes if a row for this id already exists
        // there.
        update("dynamic_content", values, "id=?", new String[] { String.valueOf(contentId) });

        updateLoveState(contentId, isLove);
    }

    public final void clearContents() {
        delete("dynamic_content", null, null);
    }

    public final void deleteAllContents() {

        delete("dynamic_content", null, null);
    }

    public final void deleteByGroupId(int groupId) {
        delete("dynamic_content", "group_id=?", new String[] { String.valueOf(groupId), });
    }

    public final void deleteContent(int contentId) {
        // Removing one content also removes its row from dynamic_statistics, keyed by the same id.
        delete("dynamic_content", "id = ?", new String[]{String.valueOf(contentId)});
        delete("dynamic_statistics", "id = ?", new String[]{String.valueOf(contentId)});
    }

    public final void clearStatistics() {
        delete("dynamic_statistics", null, null);
    }

    public final void updateHead(String userId, String head) {

        ContentValues values = new ContentValues();
        values.put("head", head);

        // Changes the avatar on every cached row by this user, so all of their items show the new
        // head.
        update("dynamic_content", values, "user_id = ?", new String[]{userId});
    }


    /**
     * Returns null, not an empty list, when the table has no rows.
     */
    public final List<AbstractJsonContent> getContents() {

        List<AbstractJsonContent> apps = null;

        Gson gson = GsonFactory.createGson();
        Type listType = new TypeToken<List<JsonContentComment>>() {
        }.getType();

        Cursor cursor = rawQuery(
                "SELECT id, type, title, description, longitude, latitude, create_time, love_num, comment_num,"
                        + "share_num, user_id, nick_name, head, group_id, group_name,"
                        + "group_create_id, template_id, pic_url,volum_url, play_time, width, height, comment_list_json,is_love,wap_url FROM dynamic_content ORDER BY id desc ",
                null);

        System.out.println("---------------"+cursor.getCount());
        while (cursor.moveToNext()) {
            if (apps == null) {
                apps = new ArrayList<AbstractJsonContent>();
            }

            // Column indexes below follow the SELECT list order, so adding or moving a column
            // means renumbering every getter after it.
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

            // A user and a group object are always attached, even for rows stored without a
            // creator or group, so callers never see null for them.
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
            content.setWidth((int)cursor.getFloat(20));
            content.setHeight((int)cursor.getFloat(21));

            // Parses the JSON text back into comment objects using the list type built above.
            content.setComments((List<JsonContentComment>) gson.fromJson(cursor.getString(22), listType));
            content.setIsLove(cursor.getInt(23));
            content.setWapUrl(cursor.getString(24));


            apps.add(content);

        }

        cursor.close();

        return apps;
    }

}
