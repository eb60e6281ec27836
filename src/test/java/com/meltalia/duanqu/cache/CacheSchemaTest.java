/*
 * Checks the database the caches share, under Robolectric's application context. A fresh BaseCache
 * must create every listed table, DynamicContentCache and AppPrefs must keep what they write for a
 * new instance, and an older database opened by BaseCache must end at version 8. Each check closes
 * its object and opens a new one, so values come from the database file rather than one object's
 * memory.
 */
package com.meltalia.duanqu.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonContentGroup;
import com.meltalia.duanqu.model.response.user.JsonUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A fresh install's database (assets/schema/schema.sql) holds what the caches read and write. */
@RunWith(RobolectricTestRunner.class)
public class CacheSchemaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseHasEveryCacheTable() {
        BaseCache cache = new BaseCache(context);
        // sqlite_master lists schema objects; type 'table' leaves out indexes, views and triggers.
        Cursor cursor = cache.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<String>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        cache.close();
        for (String table : Arrays.asList("dynamic_content", "find_content", "side_content", "group_content",
                "newest_content", "my_interest_content", "content_id_is_love", "dynamic_max_min_content_id",
                "dynamic_statistics", "group_max_min_content_id", "attention_state", "audio_file", "input_data_info",
                "love", "group_sort_layout", "interest_last_refresh_time", "message_list_last_update_time",
                "message_conversation", "message", "msgset", "newest", "notification_time",
                "personal_list_activity_info", "phone_number", "platform", "last_refresh_time",
                "group_last_refresh_time", "message_last_refresh_time", "tag_info", "action_max_min_id", "action",
                "login_user", "group_list_time", "tag_sync_time")) {
            // The table name is the failure message, so a failing run names the missing table.
            assertTrue(table, tables.contains(table));
        }
    }

    @Test
    public void contentRoundTripsThroughTheDynamicCache() {
        // Content 7 has creator 3 and group 5 and starts unloved; group 5 is what deleteByGroupId
        // removes below.
        AbstractJsonContent content = new AbstractJsonContent();
        content.setId(7);
        content.setTitle("hello");
        content.setIsLove(0);
        JsonUser creator = new JsonUser();
        creator.setUserId(3);
        content.setCreator(creator);
        JsonContentGroup group = new JsonContentGroup();
        group.setId(5);
        content.setGroup(group);

        DynamicContentCache cache = new DynamicContentCache(context);
        cache.replaceContents(Arrays.asList(content));
        // Written before close, this update must be read back by the new instance as isLove 1 and
        // loveNum 1.
        cache.updateLove(7, 1, 1);
        cache.close();

        cache = new DynamicContentCache(context);
        List<AbstractJsonContent> read = cache.getContents();
        // read was taken before the delete, so the checks at the end still see one item while
        // hasContents is already false.
        cache.deleteByGroupId(5);
        assertFalse(cache.hasContents());
        cache.close();
        assertEquals(1, read.size());
        assertEquals("hello", read.get(0).getTitle());
        assertEquals(3, read.get(0).getCreator().getUserId());
        assertEquals(1, read.get(0).getIsLove());
        assertEquals(1, read.get(0).getLoveNum());
    }

    @Test
    public void appPrefsReadBackTheUpgradeAndFirstEnterFlags() {
        AppPrefs prefs = new AppPrefs(context);
        assertTrue(prefs.isFirstEnter());
        assertFalse(prefs.isUpgrading());
        // Writes the opposite of the current flag: a fresh install reads false, so 1 is written
        // and the new AppPrefs reads true.
        prefs.setUpgradeStatus(1, prefs.getUpgradeFlag() ? 0 : 1);
        prefs.setFirstEnterFlag(0);
        prefs.close();

        prefs = new AppPrefs(context);
        assertTrue(prefs.isUpgrading());
        assertTrue(prefs.getUpgradeFlag());
        assertFalse(prefs.isFirstEnter());
    }

    @Test
    public void version5DatabaseUpgradesWithNoUpdateScripts() {
        // Builds a database under the name BaseCache uses, with four bare tables and user_version
        // 5, before any cache opens it.
        SQLiteDatabase old = context.openOrCreateDatabase(BaseCache.DATABASE_NAME, 0, null);
        for (String table : Arrays.asList("dynamic_content", "group_content", "find_content", "side_content")) {
            old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER)");
        }
        old.setVersion(5);
        old.close();

        BaseCache cache = new BaseCache(context);
        Cursor cursor = cache.rawQuery("PRAGMA user_version", null);
        cursor.moveToFirst();
        assertEquals(8, cursor.getInt(0));
        cursor.close();
        cache.close();
    }
}
