/*
 * Tracks a per-content love flag in the content_id_is_love table, shared by subclasses that cache
 * content lists.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;

public class ContentLoveCache extends BaseCache {

    public ContentLoveCache(Context context) {
        super(context);
    }

    public final void updateLoveState(int contentId, int isLove) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentId);

        values.put("is_love", isLove);

        // Only changes an existing row; if saveLoveState has not stored this id yet, the update
        // matches nothing and the flag is not recorded.
        update("content_id_is_love", values, "content_id=?",
                new String[] { String.valueOf(contentId) });
    }

    public final void saveLoveState(AbstractJsonContent content) {
        ContentValues values = new ContentValues();
        values.put("content_id", content.getId());

        values.put("is_love", content.getIsLove());
        // Deleting before inserting keeps at most one row per content id when the same content is
        // saved again.
        delete("content_id_is_love", "content_id=?",
                new String[]{String.valueOf(content.getId())});
        insert("content_id_is_love", values);
    }


    public final void clear() {
        delete("content_id_is_love", null, null);
    }
}
