package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.meltalia.duanqu.data.handler.ResultCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs C: feeds, tags, find lists and group pages. */
public class FeedJobsTest extends JobTest {

    /** C9: a group's page shows its first page of contents under its name, then the next page. */
    @Test
    public void groupPageShowsItsContentsAndLoadsMore() {
        int me = loginAs("13800000001", "Ann");
        int group = server.state.addGroup(me, "Cats", "Pets", 0);
        for (int i = 1; i <= 25; i++) {
            server.state.addWordContent(me, group, "title " + i, "words " + i);
        }
        GroupContentListActivity page = open(GroupContentListActivity.class,
                new Intent(app, GroupContentListActivity.class).putExtra("groupId", group));
        waitUntil("the first page", () -> page.contentListView.getItemCount() == 20);
        assertEquals("Cats", page.contentListView.getTitleText().getText().toString());
        assertEquals("title 25", page.contentListView.getContentList().get(0).getTitle());

        page.contentListView.loadMore();
        waitUntil("the next page", () -> page.contentListView.getItemCount() == 25);
        assertEquals("title 1", page.contentListView.getContentList().get(24).getTitle());
    }

    /** C9: a removed group's page tells so, and its OK closes the page with the group's id. */
    @Test
    public void removedGroupShowsItsNotice() {
        int me = loginAs("13800000001", "Ann");
        int group = server.state.addGroup(me, "Cats", "Pets", 0);
        server.state.removeGroup(group);
        GroupContentListActivity page = open(GroupContentListActivity.class,
                new Intent(app, GroupContentListActivity.class).putExtra("groupId", group));
        waitUntil("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResultCode.GROUP_REMOVE.getResult(), shadowOf(notice).getMessage().toString());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(106, shadowOf(page).getResultCode());
        assertEquals(group, shadowOf(page).getResultIntent().getIntExtra("groupId", 0));
    }

    /** C10: the contents a user found interesting. */
    @Test
    public void myInterestsListTheContentsILoved() {
        int me = loginAs("13800000001", "Ann");
        int other = server.state.addUser("13800000002", "secret", "Bob");
        int group = server.state.addGroup(other, "Dogs", "Pets", 0);
        server.state.addWordContent(other, group, "not loved", "words");
        int loved = server.state.addWordContent(other, group, "loved", "words");
        server.state.loveContent(me, loved);
        MyInterestListActivity list = open(MyInterestListActivity.class, new Intent(app, MyInterestListActivity.class)
                .putExtra("totalCount", 1).putExtra("curUserId", me));
        waitUntil("my interests", () -> list.listView.getItemCount() == 1);
        assertEquals("loved", list.listView.getContents().get(0).getTitle());
    }
}
