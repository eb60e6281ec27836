/*
 * Robolectric tests that drive the message screens end to end against the backend that JobTest
 * starts. Each test seeds users, letters, groups or comments on server.state, logs in, opens or
 * follows activities, clicks through them, then checks list rows, server state, the local DAOs or
 * posted notifications. The notification tests use three helpers in a fixed order:
 * startNotifications starts TimerService, switchOn saves switch rows through the settings screens,
 * and tick sends the minute tick and waits for the fetched notices. A tick before any switch is
 * saved posts no notification.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.duanqu.cache.MessageConversationDao;
import com.meltalia.duanqu.cache.MsgSetDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageJobsTest extends JobTest {

    @Test
    public void conversationsWithBatchDelete() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int cid = server.state.addUser("13800000003", "secret", "Cid");
        int me = loginAs("13800000001", "Ann");
        server.state.sendLetter(bob, me, "Hi Ann");
        server.state.sendLetter(cid, me, "Hey");
        Activity home = tab(4);
        home.findViewById(R.id.privateLetterlinear).performClick();
        MessageConversationListActivity conversations = (MessageConversationListActivity) follow(home);
        ListView list = conversations.findViewById(R.id.message_conversation_list);
        // Waiting for row 1 means both conversations have loaded and been laid out before the
        // count is checked.
        row(list, 1);
        assertEquals(2, items(list));
        // The test clicks the options item with id Menu.FIRST before the item click and the trash
        // button, and expects that sequence to delete only the clicked conversation.
        shadowOf(conversations).clickMenuItem(Menu.FIRST);
        // The test does not fix the list order, so Bob's row is found from the adapter, where the
        // conversation id equals the other user's id; if row 0 holds Cid's id, bobRow is 1.
        int bobRow = conversations.adapter.getConversations().get(0).getConversationId() == bob ? 0 : 1;
        // performItemClick counts header views in its position, so they are added to the item
        // index.
        list.performItemClick(row(list, bobRow), list.getHeaderViewsCount() + bobRow, 0);
        conversations.findViewById(R.id.trash_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion finishes asynchronously; one item left means Bob's conversation is gone and
        // Cid's remains.
        waitUntil("Bob's conversation removed", () -> items(list) == 1);
        assertEquals(cid, conversations.adapter.getConversations().get(0).getConversationId());
        // The local cache must drop the deleted conversation too, leaving a single conversation on
        // page 1.
        MessageConversationDao dao = new MessageConversationDao(app);
        assertEquals(1, dao.getConversationPage(1).size());
        dao.close();
    }

    @Test
    public void letterFromAConversation() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int me = loginAs("13800000001", "Ann");
        server.state.sendLetter(bob, me, "Hi Ann");
        MessageConversationListActivity conversations = open(MessageConversationListActivity.class, new Intent());
        ListView list = conversations.findViewById(R.id.message_conversation_list);
        // Position equal to the header count is the first item, the only conversation here.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        MessageListActivity chat = (MessageListActivity) follow(conversations);
        View letter = row(chat.findViewById(R.id.message_list), 0);
        assertEquals("Hi Ann", ((TextView) letter.findViewById(R.id.receive_message_tv)).getText().toString());
    }

    @Test
    public void letterFromAHomepage() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int me = loginAs("13800000001", "Ann");
        OtherHomepageActivity home = open(OtherHomepageActivity.class, new Intent().putExtra("otherUserId", bob));
        // Bob's page loads in the background, so the letter button is clicked only once it is
        // shown.
        waitUntil("Bob's page", () -> home.findViewById(R.id.send_privateLetter).isShown());
        home.findViewById(R.id.send_privateLetter).performClick();
        MessageListActivity chat = (MessageListActivity) follow(home);
        ((EditText) chat.findViewById(R.id.message_et)).setText("Hello Bob");
        chat.findViewById(R.id.message_commit).performClick();
        // The row is checked only after the server holds the letter.
        waitUntil("the letter sent", () -> server.state.letters(me, bob).contains("Hello Bob"));
        ListView list = chat.findViewById(R.id.message_list);
        // Letters the user sent show in send_message_tv, while received ones use
        // receive_message_tv.
        assertEquals("Hello Bob", ((TextView) row(list, 0).findViewById(R.id.send_message_tv)).getText().toString());
    }

    @Test
    public void emptyLetterIsRefused() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int me = loginAs("13800000001", "Ann");
        // The chat opens directly with extras, with Bob's id as both the conversation and the
        // receiver.
        MessageListActivity chat = open(MessageListActivity.class, new Intent().putExtra("conversationId", bob)
                .putExtra("receiverId", bob).putExtra("nickname", "Bob"));
        // Sending with the text field empty must show the content_null toast at once and send
        // nothing to the server.
        chat.findViewById(R.id.message_commit).performClick();
        assertEquals(chat.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state.letters(me, bob).size());
    }

    /** Drags the list down from its top, as a finger pulls for older messages. */
    private static void pullDown(ListView list) {
        // All three events share one timestamp; the finger moves from y 10 to 180 and then 200, a
        // 190 px drag down.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 180, 0);
        // The added sample makes y 200 the move's current point, with y 180 kept as its history.
        move.addBatch(t, 10, 200, 1, 1, 0);
        list.dispatchTouchEvent(move);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
    }

    private static String notice(SystemMessageListActivity messages, int index) {
        return messages.adapter.getMessages().get(index).getContent();
    }

    @Test
    public void systemMessagesLoadOlderAndNewer() {
        int me = loginAs("13800000001", "Ann");
        // Sender 0 gives system notices; 21 of them are one more than the first page shows.
        for (int i = 1; i <= 21; i++) {
            server.state.sendLetter(0, me, "Notice " + i);
        }
        MessageConversationListActivity conversations = open(MessageConversationListActivity.class, new Intent());
        ListView list = conversations.findViewById(R.id.message_conversation_list);
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        SystemMessageListActivity messages = (SystemMessageListActivity) follow(conversations);
        ListView notices = messages.listView;
        // The first load shows 20 notices, Notice 2 to Notice 21, oldest at index 0, so Notice 1
        // is left for the pull.
        row(notices, 19);
        assertEquals("Notice 2", notice(messages, 0));
        assertEquals("Notice 21", notice(messages, 19));
        pullDown(notices);
        waitUntil("the older notice", () -> items(notices) == 21);
        assertEquals("Notice 1", notice(messages, 0));
        server.state.sendLetter(0, me, "Notice 22");
        // A refresh fetches newer notices, which go at the end of the list.
        messages.listView.notifyRefresh();
        waitUntil("the newer notice", () -> "Notice 22".equals(notice(messages, items(notices) - 1)));
    }

    @Test
    public void notificationSettingsFromTheSettingsScreen() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int me = loginAs("13800000001", "Ann");
        // The post lets Bob's comment later target content the user owns.
        int content = server.state.addWordContent(me, server.state.addGroup(me, "Cats", "Pets", 0), "Hi", "First post");
        NotificationManager manager = startNotifications();
        server.state.sendLetter(bob, me, "Hi Ann");
        // All switches start off, so this tick's letter posts nothing.
        tick();
        assertEquals(0, shadowOf(manager).size());
        switchOn(0, 1);
        // Switching rows 0 and 1 on is saved as one flag per row, both on the server and in the
        // local MsgSetDao.
        assertArrayEquals(new int[] {1, 1, 0}, server.state.tips(me));
        MsgSetDao dao = new MsgSetDao(app);
        assertArrayEquals(new int[] {1, 1, 0}, dao.getCounts());
        dao.close();
        server.state.sendLetter(bob, me, "Still there?");
        server.state.follow(bob, me);
        server.state.addComment(bob, content, "Nice");
        tick();
        // Three events arrive but only two notifications post, with id 2 absent.
        assertEquals(2, shadowOf(manager).size());
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void notificationServiceOnTheMinuteTick() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        int content = server.state.addWordContent(me, groupId, "Hi", "First post");
        NotificationManager manager = startNotifications();
        switchOn(0, 1, 2);
        server.state.sendLetter(bob, me, "Hi Ann");
        server.state.loveGroup(bob, groupId);
        server.state.addComment(bob, content, "Nice");
        tick();
        // With all three switches on, each of the three events posts its own notification, ids 1
        // to 3, each opening a different screen.
        assertEquals(3, shadowOf(manager).size());
        assertEquals(MessageConversationListActivity.class.getName(), opens(manager, 1));
        assertEquals(MainTabActivity.class.getName(), opens(manager, 2));
        assertEquals(CommentActivity.class.getName(), opens(manager, 3));
        assertEquals("Bob commented on Hi", shadowOf(manager).getNotification(2).tickerText.toString());
    }

    /** Opens the main tabs, which start the notification service. */
    private NotificationManager startNotifications() {
        open(MainTabActivity.class, new Intent());
        // Opening the main tabs only records the start of TimerService; the test builds the
        // service from that intent and runs onStartCommand itself, with flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The minute tick, and the notices it fetched posted. */
    private void tick() {
        // The broadcast reaches the service's receiver only when the main looper idles;
        // waitForTasks then lets the fetch tasks finish and post their notifications.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        waitForTasks();
    }

    /** Settings, notification switches: the given rows (all off at first) switched on and saved. */
    private void switchOn(int... rows) {
        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.notification_setting_layout).performClick();
        NotificationSetActivity switches = (NotificationSetActivity) follow(settings);
        ViewGroup list = switches.findViewById(R.id.msgset_list_layout);
        for (int row : rows) {
            // A child's index in the layout is the switch row number; each switch must start off,
            // so one click turns it on.
            CheckBox button = list.getChildAt(row).findViewById(R.id.msgSet_Btn);
            assertFalse(button.isChecked());
            button.performClick();
        }
        // The right button saves the switches; the activity finishing marks the save as done.
        switches.findViewById(R.id.rightBtn).performClick();
        waitUntil("the settings saved", switches::isFinishing);
    }

    private static String opens(NotificationManager manager, int id) {
        // The notification's content intent holds the intent it launches, whose component names
        // the screen opened.
        PendingIntent open = shadowOf(manager).getNotification(id).contentIntent;
        return shadowOf(open).getSavedIntent().getComponent().getClassName();
    }
}
