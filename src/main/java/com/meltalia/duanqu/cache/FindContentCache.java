/*
 * Caches the find content list in the find_content table with the same row layout as the dynamic
 * feed: replaceContents flattens each AbstractJsonContent into a row with comments as JSON and
 * creator and group as columns, and getContents rebuilds at most 15 of the most recently inserted
 * rows. Update methods patch counters, comments and love state by content id, with love changes
 * mirrored into the inherited love table, and getLoveStates gives a quick id to flag lookup.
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

public final class FindContentCache extends ContentLoveCache{

    public FindContentCache(Context context) {
        super(context);
    }

    public final boolean hasContents() {

        // Any row at all makes this true.
        Cursor cursor = query("find_content", new String[]{"id"}, null, null);
        boolean r = cursor.getCount() > 0;
        cursor.close();
        return r;
    }
    
    public final void replaceContents(List<AbstractJsonContent> contents) {

        // Every valid item is inserted inside a single transaction, which is marked successful and
        // ended after the loop.
        beginTransaction();

        Gson gson = GsonFactory.createGson();

        for (int i = 0; i < contents.size(); ++i) {
            ContentValues values = new ContentValues();

            AbstractJsonContent content = contents.get(i);

            // Null items and items with id 0 are skipped and never reach the table or the love
            // table.
            if (content != null && content.getId() != 0) {

                // A null comment list is stored as the JSON text null, which getContents parses
                // back to null.
                values.put("comment_list_json", gson.toJson(content.getComments()));

                values.put("id", content.getId());

                values.put("type", content.getType());

                if (content.getTitle() != null) {
                    values.put("title", content.getTitle());
                }

                values.put("longitude", content.getLongitude());
                values.put("latitude", content.getLatitude());

                values.put("create_time", content.getCreateTime());
                values.put("love_num", content.getLoveNum());
                values.put("comment_num", content.getCommentNum());
                values.put("share_num", content.getShareNum());

                // Creator fields are written only when a creator exists; its nickname and head are
                // further skipped when null, leaving those columns unset.
                if (content.getCreator() != null) {
                    values.put("user_id", content.getCreator().getUserId());
                    if (content.getCreator().getNickName() != null) {
                        values.put("nick_name", content.getCreator().getNickName());
                    }
                    if (content.getCreator().getHead() != null) {
                        values.put("head", content.getCreator().getHead());
                    }
                }

                // Group id, template id and group owner come from the group object only when it
                // exists.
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

                // Width and height go in as ints here but are read with getFloat and cast back to
                // int, which returns the same whole number.
                values.put("width",  content.getWidth());
                values.put("height", content.getHeight());

                insert("find_content", values);
                // Keeps the love table in step with the flag just written to the row.
                saveLoveState(content);
            }

        }

        setTransactionSuccessful();
        endTransaction();

    }

    public final void deleteAllContents() {

        delete("find_content", null, null);
    }

    public final List<AbstractJsonContent> getContents() {

        List<AbstractJsonContent> apps = null;

        Gson gson = GsonFactory.createGson();
        Type listType = new TypeToken<List<JsonContentComment>>() {
        }.getType();

        // Orders by the autoincrement column rather than the content id, so the rows returned are
        // the last 15 inserted, whatever their ids.
        Cursor cursor = rawQuery(
                "SELECT id, type, title, description, longitude, latitude, create_time, love_num, comment_num,"
                        + "share_num, user_id, nick_name, head, group_id, group_name,"
                        + "group_create_id, template_id, pic_url,volum_url, play_time, width, height, comment_list_json,is_love,wap_url FROM find_content ORDER BY simple_content_autoincrement_id desc limit ? offset ?",
                new String[]{String.valueOf(15),String.valueOf(0)});


        System.out.println("---------------"+cursor.getCount());
        // apps stays null until the first row is read, so an empty table returns null rather than
        // an empty list.
        while (cursor.moveToNext()) {
            if (apps == null) {
                apps = new ArrayList<AbstractJsonContent>();
            }

            // Each column is read by its position in the SELECT list above; a new column must be
            // added in both places with matching indexes.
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

            // User and group objects are always created, so rows without creator or group still
            // come back with non-null objects built from whatever those columns hold.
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
            content.setWidth((int) cursor.getFloat(20));
            content.setHeight((int) cursor.getFloat(21));

            content.setComments((List<JsonContentComment>) gson.fromJson(cursor.getString(22), listType));
            content.setIsLove(cursor.getInt(23));
            content.setWapUrl(cursor.getString(24));


            apps.add(content);

        }

        cursor.close();

        return apps;
    }

    public final void deleteAllFindContents() {
        delete("find_content", null, null);
    }
    public final void deleteByGroupId(int groupId) {
        // Removes every cached item of the given group.
        delete("find_content", "group_id=?", new String[] { String.valueOf(groupId), });
    }

    public final void deleteContent(int contentId) {
        // Removes only the find_content row; the love table keeps its entry for this id.
        delete("find_content", "id = ?", new String[]{String.valueOf(contentId)});
    }

    public final void updateCommentNum(int contentId, int commentNum) {

        ContentValues values = new ContentValues();
        values.put("comment_num", commentNum);

        update("find_content", values, "id=?", new String[] { String.valueOf(contentId), });
    }

    public final void updateShareNum(int contentId, int shareNum) {

        ContentValues values = new ContentValues();
        values.put("share_num", shareNum);

        update("find_content", values, "id=?", new String[] { String.valueOf(contentId), });
    }

    /**
     * Writes the new count and flag on the content row, then mirrors the flag into the love table,
     * where it only lands if saveLoveState stored a row for this id.
     */
    public final void updateLove(int contentId, int loveNum, int isLove) {

        ContentValues values = new ContentValues();
        values.put("love_num", loveNum);

        values.put("is_love", isLove);

        update("find_content", values, "id=?", new String[] { String.valueOf(contentId) });

        updateLoveState(contentId, isLove);
    }

    /**
     * Overwrites the whole comment list JSON for this content.
     */
    public final void updateComments(int contentId, List<JsonContentComment> comments) {

        ContentValues values = new ContentValues();
        Gson gson = GsonFactory.createGson();
        values.put("comment_list_json", gson.toJson(comments));

        update("find_content", values, "id=?", new String[] { String.valueOf(contentId) });
    }

    /**
     * Builds an id to is_love map from every cached row; if an id appears in several rows, the
     * last one read overwrites the earlier entries.
     */
    public final HashMap<Integer, Integer> getLoveStates() {
        HashMap<Integer, Integer> loveStates = new HashMap<Integer, Integer>();

        Cursor cursor = rawQuery(
                "SELECT id, is_love FROM find_content ORDER BY id desc ",
                null);

        while (cursor.moveToNext()) {

            int id = cursor.getInt(0);
            int isLove = cursor.getInt(1);

            loveStates.put(id, isLove);

        }

        cursor.close();

        return loveStates;

    }
}
