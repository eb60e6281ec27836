/*
 * Drives the app's user screens under Robolectric against a test server. Each test seeds users,
 * groups and contents straight into server.state and makes follow and love requests through
 * UserApi and GroupApi as whoever is logged in. It then opens a screen and waits for its loads
 * before checking texts, button backgrounds or the next started activity. The server, loginAs,
 * logIn, open and waitUntil members come from the base class. The field me must be set by loginAs
 * before follow is called, because follow ends by logging in as me with the mobile and name every
 * test here logs in with.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.util.fans.UserApi;

import org.junit.Test;

/** Jobs F: homepages, follows, fans and followed users, who loves a group. */
public class UserJobsTest extends JobTest {

    /**
     * My user id, set by loginAs; the guest test never logs in, leaves it at 0 and never calls
     * follow.
     */
    private int me;

    /**
     * Casts to TextView, so the id must name a text view or a subclass, such as the RadioButton
     * the tests read, under the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Robolectric's shadow records which drawable resource a background was created from, so tests
     * compare a button's state with R.drawable ids.
     */
    private static int background(View view, int id) {
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** A user the server knows. */
    private int user(String nickName) {
        // The mobile is built from the nickname, so distinct nicknames give distinct mobiles; the
        // returned id is what the tests pass around.
        return server.state.addUser("mobile of " + nickName, "secret", nickName);
    }

    /** The user follows the target through the app's own request, then I am logged in again. */
    private void follow(int who, int target) {
        // The request must go out while who is logged in; the second login restores me, so the
        // caller's later requests and screens act as me.
        logIn(who, "", "");
        UserApi.addAttention(app, target);
        logIn(me, "13800000002", "Me");
    }

    private static ListView list(Activity activity, int id, int rows) {
        ListView list = activity.findViewById(id);
        // Waits until rows are laid out and the data rows equal rows, where data rows are the
        // adapter count less header and footer views. For example, 22 items with one header and
        // one footer count as 20.
        waitUntil(rows + " rows", () -> list.getChildCount() > 0 && list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == rows);
        return list;
    }

    /** Drags the list up at its end, as a user asks for the next page. */
    private static void dragUp(ListView list) {
        // Scrolls near the end, then waits until the last adapter position is on screen, so the
        // drag starts at the list's end.
        list.setSelection(list.getAdapter().getCount() - 2);
        waitUntil("the list's end", () -> list.getLastVisiblePosition() >= list.getAdapter().getCount() - 1);
        // A down at y 300 and an up at y 100 50 ms later make a 200-pixel upward drag; no move
        // events are sent, so paging relies on the list's own down and up handling.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** F1: tab 4 shows my counters, my groups and loved groups, and opens the screens it links to. */
    @Test
    public void myHomepage() {
        me = loginAs("13800000002", "Me");
        int other = user("Other");
        int loved = server.state.addGroup(other, "Dogs", "Pets", 0);
        server.state.addGroup(me, "Cats", "Pets", 0);
        GroupApi.loveGroups(app, "" + loved);
        UserApi.addAttention(app, other);
        follow(other, me);
        MainTabActivity tabs = open(MainTabActivity.class, new Intent().putExtra("currentTab", 4));
        Activity home = tabs.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof PersonalListActivity);
        waitUntil("my counters", () -> text(home, R.id.attentionNum).equals("1"));
        assertEquals("Me", text(home, R.id.userName));
        assertEquals("1", text(home, R.id.thinBeanNum));
        ListView list = list(home, R.id.personal_list, 1);
        assertEquals("Cats", text(list.getChildAt(1), R.id.personal_groups_name));
        ((RadioButton) home.findViewById(R.id.radio_btn_like)).setChecked(true);
        list(home, R.id.personal_list, 1);
        // Both tabs hold one group, so the row count above cannot tell them apart; the name
        // turning from Cats to Dogs shows the loved list arrived.
        waitUntil("my loved group", () -> text(list.getChildAt(1), R.id.personal_groups_name).equals("Dogs"));

        // Parallel arrays: a click on links[i] must start screens[i].
        int[] links = {R.id.thinBeanNum, R.id.attentionNum, R.id.privateLetterNum, R.id.comment_Image, R.id.userName, R.id.friend_invite_btn};
        Class<?>[] screens = {FansAttentionActivity.class, FansAttentionActivity.class, MessageConversationListActivity.class,
                CommentActivity.class, SettingActivity.class, InviteFriendsActivity.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            // Robolectric removes the intent it returns, so each pass sees only what its own click
            // started; a click that starts nothing gives null here.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the two counters carry the user and a tab: thinBeanNum opens tab 1, the fans
            // tab as in fansPaged, and attentionNum opens tab 0, the followed users as in
            // followedUsers.
            if (i < 2) {
                assertEquals(me, next.getIntExtra("userId", 0));
                assertEquals(1 - i, next.getIntExtra("currentTab", -1));
            }
        }
    }

    /** F2: a content creator's name on the group page opens his homepage; my own name opens tab 4. */
    @Test
    public void otherHomepageFromGroupPage() {
        me = loginAs("13800000002", "Me");
        int other = user("Other");
        int group = server.state.addGroup(other, "Dogs", "Pets", 0);
        server.state.addWordContent(other, group, "Hi", "a dog");
        int mine = server.state.addGroup(me, "Cats", "Pets", 0);
        // He loves my group under his own login; follow then has him follow me and returns to me,
        // so his page shows 1 followed, 0 fans and Cats as loved.
        logIn(other, "", "");
        GroupApi.loveGroups(app, "" + mine);
        follow(other, me);
        Activity page = open(GroupContentListActivity.class, new Intent().putExtra("groupId", group));
        waitUntil("the content", () -> page.findViewById(R.id.creater_tv) != null);
        page.findViewById(R.id.creater_tv).performClick();
        // The one-argument follow is inherited from the base class, not the two-id helper above.
        Activity home = follow(page);
        waitUntil("his counters", () -> text(home, R.id.attentionNum).equals("1"));
        assertEquals("Other", text(home, R.id.userName));
        assertEquals("0", text(home, R.id.thinBeanNum));
        assertTrue(text(home, R.id.radio_btn_create).endsWith("(1)"));
        ListView list = list(home, R.id.personal_list, 1);
        assertEquals("Dogs", text(list.getChildAt(1), R.id.personal_groups_name));
        ((RadioButton) home.findViewById(R.id.radio_btn_like)).setChecked(true);
        waitUntil("his loved group", () -> text(list.getChildAt(1), R.id.personal_groups_name).equals("Cats"));

        // My content joins the same group, and the test expects the first creator name found to be
        // mine, whose tap starts tab 4 of the main screen instead of a homepage.
        server.state.addWordContent(me, group, "Me too", "my dog");
        Activity myPage = open(GroupContentListActivity.class, new Intent().putExtra("groupId", group));
        waitUntil("my content", () -> myPage.findViewById(R.id.creater_tv) != null);
        myPage.findViewById(R.id.creater_tv).performClick();
        Intent tab = shadowOf(myPage).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(4, tab.getIntExtra("currentTab", 0));
    }

    /** F3: the follow button of a homepage follows and unfollows; "already following" shows as followed. */
    @Test
    public void followAndUnfollowOnHomepage() {
        me = loginAs("13800000002", "Me");
        int other = user("Other");
        Activity home = open(OtherHomepageActivity.class, new Intent().putExtra("otherUserId", other).putExtra("type", 0));
        waitUntil("his page", () -> text(home, R.id.userName).equals("Other"));
        View button = home.findViewById(R.id.friend_invite_btn);
        button.performClick();
        // thinBeanNum is his fan count here, so my follow raises it to 1.
        waitUntil("followed", () -> text(home, R.id.thinBeanNum).equals("1"));
        assertEquals(R.drawable.other_del_attention, background(home.getWindow().getDecorView(), R.id.friend_invite_btn));
        button.performClick();
        waitUntil("unfollowed", () -> text(home, R.id.thinBeanNum).equals("0"));
        assertEquals(R.drawable.other_add_attention, background(home.getWindow().getDecorView(), R.id.friend_invite_btn));
        UserApi.addAttention(app, other);
        button.performClick();
        waitUntil("already followed", () -> background(home.getWindow().getDecorView(), R.id.friend_invite_btn) == R.drawable.other_del_attention);
        assertEquals("0", text(home, R.id.thinBeanNum));
        button.performClick();
        waitUntil("unfollowed after already followed", () -> background(home.getWindow().getDecorView(), R.id.friend_invite_btn) == R.drawable.other_add_attention);
    }

    /** F3: a guest's follow tap opens the login screen. */
    @Test
    public void guestFollowAsksLogin() {
        Activity home = open(OtherHomepageActivity.class, new Intent().putExtra("otherUserId", user("Other")));
        waitUntil("his page", () -> text(home, R.id.userName).equals("Other"));
        home.findViewById(R.id.friend_invite_btn).performClick();
        // Checked without waiting, so the tap must start the login screen at once.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** F4: my fans, twenty a page; following a fan back makes us mutual. */
    @Test
    public void fansPaged() {
        me = loginAs("13800000002", "Me");
        // Each follow logs in as a new fan and back as me, giving 21 fans, one more than a page of
        // 20.
        for (int i = 1; i <= 21; i++) {
            follow(user("Fan" + i), me);
        }
        Activity fans = open(FansAttentionActivity.class, new Intent().putExtra("currentTab", 1).putExtra("userId", me));
        ListView list = list(fans, R.id.fans_list_view, 20);
        assertEquals("Fan21", text(list.getChildAt(0), R.id.fans_attention_create_name));
        // Page two holds the one remaining fan, so the list grows to 21.
        dragUp(list);
        list(fans, R.id.fans_list_view, 21);
        View row = list.getChildAt(0);
        String name = text(row, R.id.fans_attention_create_name);
        row.findViewById(R.id.fans_attention_btn).performClick();
        waitUntil("mutual", () -> background(row, R.id.fans_attention_btn) == R.drawable.personal_attention_mutual);
        // The followed tab then lists exactly the fan followed back.
        fans.findViewById(R.id.attention_radio_btn).performClick();
        assertEquals(name, text(list(fans, R.id.attention_list_view, 1).getChildAt(0), R.id.fans_attention_create_name));
    }

    /** F5: the users I follow; unfollowing one takes it off the list. */
    @Test
    public void followedUsers() {
        me = loginAs("13800000002", "Me");
        UserApi.addAttention(app, user("A"));
        UserApi.addAttention(app, user("B"));
        Activity followed = open(FansAttentionActivity.class, new Intent().putExtra("currentTab", 0).putExtra("userId", me));
        ListView list = list(followed, R.id.attention_list_view, 2);
        // B was followed last and is shown first.
        assertEquals("B", text(list.getChildAt(0), R.id.fans_attention_create_name));
        list.getChildAt(0).findViewById(R.id.fans_attention_btn).performClick();
        list(followed, R.id.attention_list_view, 1);
        assertEquals("A", text(list.getChildAt(0), R.id.fans_attention_create_name));
        // A new screen loads again, so its single row shows the unfollow reached the server.
        Activity again = open(FansAttentionActivity.class, new Intent().putExtra("currentTab", 0).putExtra("userId", me));
        list(again, R.id.attention_list_view, 1);
    }

    /** F6: who loves my group, with follow buttons; a row opens the lover's homepage. */
    @Test
    public void whoLovesAGroup() {
        me = loginAs("13800000002", "Me");
        int group = server.state.addGroup(me, "Cats", "Pets", 0);
        int lover = user("Lover");
        logIn(lover, "", "");
        GroupApi.loveGroups(app, "" + group);
        logIn(me, "13800000002", "Me");
        Activity lovers = open(InterestedInMeActivity.class, new Intent().putExtra("groupId", group).putExtra("titleText", "Cats"));
        ListView list = list(lovers, R.id.interested_in_me_list, 1);
        View row = list.getChildAt(0);
        assertEquals("Lover", text(row, R.id.fans_attention_create_name));
        row.findViewById(R.id.fans_attention_btn).performClick();
        // On this screen down marks followed and up marks unfollowed.
        waitUntil("followed", () -> background(row, R.id.fans_attention_btn) == R.drawable.personal_attention_down);
        row.findViewById(R.id.fans_attention_btn).performClick();
        waitUntil("unfollowed", () -> background(row, R.id.fans_attention_btn) == R.drawable.personal_attention_up);
        list.performItemClick(row, 0, 0);
        Activity home = follow(lovers);
        waitUntil("his page", () -> text(home, R.id.userName).equals("Lover"));
    }
}
