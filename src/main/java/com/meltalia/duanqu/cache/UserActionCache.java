/*
 * Caches the user action list in the action table and keeps the lowest and highest action ids in a
 * single-row action_max_min_id table. replaceActions writes a batch of JsonUserActionForm objects
 * in one transaction, flattening the user into columns, and getActions reads them back newest
 * first by create time. The id setters create the paging row on first use and update it
 * afterwards, so both bounds end up in the same row.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.model.response.message.JsonUserActionForm;
import com.meltalia.duanqu.model.response.user.JsonUser;

import java.util.ArrayList;
import java.util.List;

public final class UserActionCache extends BaseCache {

    public UserActionCache(Context context) {
        super(context);
    }

    public final boolean hasActions() {

        // Counts rows only; the id column just gives the query something to return.
        Cursor cursor = query("action", new String[] { "id" }, null, null);
        boolean r = cursor.getCount() > 0;
        cursor.close();
        return r;
    }

    public final long getMinId() {

        // Stays 0 when no paging row exists yet.
        long id = 0;
        Cursor cursor = query("action_max_min_id", new String[] { "min_id", },
                null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }

    public final void setMinId(long minId) {

        ContentValues values = new ContentValues();
        values.put("min_id", minId);

        // On an empty table setMinId(5) inserts the row; a later setMaxId(90) updates that row
        // rather than adding a second, so getMinId and getMaxId read 5 and 90 from it.
        if (hasMinMaxRow()) {
            // No where clause, so every row in the table takes the new value.
            update("action_max_min_id", values, null, null);
        } else {
            insert("action_max_min_id", values);
        }
    }

    public final long getMaxId() {

        long id = 0;
        Cursor cursor = query("action_max_min_id", new String[] { "max_id", },
                null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }

    public final void setMaxId(long maxId) {

        ContentValues values = new ContentValues();
        values.put("max_id", maxId);

        if (hasMinMaxRow()) {
            update("action_max_min_id", values, null, null);
        } else {
            insert("action_max_min_id", values);
        }
    }

    private boolean hasMinMaxRow() {

        Cursor cursor = query("action_max_min_id", new String[] { "_id", }, null,
                null);
        boolean r = cursor.getCount() > 0;
        cursor.close();
        return r;
    }

    public final void replaceActions(List<JsonUserActionForm> actions) {

        // All inserts share one transaction, marked successful and ended after the loop.
        beginTransaction();

        for (int i = 0; i < actions.size(); ++i) {
            ContentValues values = new ContentValues();

            JsonUserActionForm action = actions.get(i);
            // Null actions and actions with id 0 are skipped.
            if (action != null && action.getId() != 0) {

                values.put("id", action.getId());
                if (action.getActionText() != null) {
                    values.put("action_text", action.getActionText());
                }

                values.put("object_id", action.getObjectId());

                if (action.getObjectType() != null) {
                    values.put("object_type", action.getObjectType());
                }

                values.put("create_time", action.getCreateTime());

                // User columns are written only when a user is attached, and nickname or head only
                // when non-null.
                if (action.getUser() != null) {
                    values.put("user_id", action.getUser().getUserId());

                    if (action.getUser().getNickName() != null) {
                        values.put("nick_name", action.getUser().getNickName());
                    }

                    if (action.getUser().getHead() != null) {
                        values.put("head", action.getUser().getHead());
                    }

                }

                insert("action", values);
            }
        }

        setTransactionSuccessful();
        endTransaction();
    }

    public final void clearActions() {
        delete("action", null, null);
    }

    public final List<JsonUserActionForm> getActions() {

        List<JsonUserActionForm> actions = null;

        // Orders by create_time rather than id, so the newest action comes first even if ids are
        // not in time order.
        Cursor cursor = rawQuery(
                "SELECT id, action_text,object_id, object_type, create_time,user_id, nick_name, head FROM action ORDER BY create_time desc ",
                null);

        System.out.println("---------------"+cursor.getCount());

        while (cursor.moveToNext()) {
            // The list is created on the first row, so an empty table returns null.
            if (actions == null) {
                actions = new ArrayList<JsonUserActionForm>();
            }

            JsonUserActionForm action = new JsonUserActionForm();
            action.setId(cursor.getInt(0));
            action.setActionText(cursor.getString(1));
            action.setObjectId(cursor.getInt(2));
            action.setObjectType(cursor.getString(3));
            action.setCreateTime(cursor.getLong(4));

            // A JsonUser is always attached, even for rows stored without user columns.
            JsonUser user = new JsonUser();
            user.setUserId(cursor.getInt(5));
            user.setNickName(cursor.getString(6));
            user.setHead(cursor.getString(7));
            action.setUser(user);

            actions.add(action);

        }

        cursor.close();

        return actions;
    }
}
