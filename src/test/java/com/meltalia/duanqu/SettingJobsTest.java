package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.widget.Ruler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs J: the settings screen and what it opens, feedback, about, inviting friends by SMS. */
public class SettingJobsTest extends JobTest {

    /**
     * The phone's SMS manager: Robolectric's SDK 35 one refuses to divide a text ("Sms is not supported"),
     * this one keeps it in one part. Made during the test, so that it carries this shadow.
     */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        /**
         * Instance handed out by getDefault; it stays null until a test assigns it, and it must be
         * created by Shadow.newInstanceOf so that calls on it land in this shadow.
         */
        static SmsManager phone;
        /**
         * Static, so it keeps entries across calls and tests; the invite test clears it first and
         * then expects three entries after its single send tap.
         */
        static final List<PendingIntent> sentIntents = new ArrayList<>();

        @Implementation
        protected static SmsManager getDefault() {
            // Returning the one static instance means the app's SmsManager.getDefault() and the
            // test's shadowOf(SmsManager.getDefault()) reach the same object and its recorded
            // parameters.
            return phone;
        }

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            // The whole text becomes a single part whatever its length, so a long invite text
            // still arrives as parts.get(0) and the assertion can compare it with invite_content.
            return new ArrayList<>(Arrays.asList(text));
        }

        @Implementation
        protected void sendMultipartTextMessage(String to, String from, ArrayList<String> parts,
                ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            // Recording comes before the parent call, which keeps the parameters that
            // getLastSentMultipartTextMessageParams later returns.
            sentIntents.addAll(sent);
            super.sendMultipartTextMessage(to, from, parts, sent, delivered);
        }
    }

    /**
     * Reaches the settings screen the way a user does, by tapping the user name on tab 4, and
     * casts whatever activity that tap started.
     */
    private SettingActivity settings() {
        Activity home = tab(4);
        home.findViewById(R.id.userName).performClick();
        return (SettingActivity) follow(home);
    }

    /**
     * Sends only ACTION_DOWN, at x = 5 and the given y, with no UP; the ruler and contact row used
     * below are checked straight after this single event.
     */
    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    @Test
    public void settingsEntriesOpenTheirScreensAndLogoutForgetsTheUser() {
        loginAs("13800000001", "Ann");
        SettingActivity settings = settings();
        // entries[i] must start screens[i], so the two arrays stay the same length and in the same
        // order.
        int[] entries = {R.id.notification_setting_layout, R.id.change_password, R.id.binding_phone_layout,
                R.id.sina_binding, R.id.feedback, R.id.about_duanqu, R.id.apply_tuijian};
        Class<?>[] screens = {NotificationSetActivity.class, ModificationPassActivity.class, UpdatePhoneActivity.class,
                SinaShareCallbackActivity.class, FeedbackActivity.class, AboutDuanquActivity.class, ApplyRecommendActivity.class};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i], classOf(shadowOf(settings).getNextStartedActivity()));
        }
        assertEquals("13800000001", ((TextView) settings.findViewById(R.id.phone_number_tv)).getText().toString());
        settings.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The logout is confirmed through the dialog's positive button, and the screen closes
        // asynchronously, hence the wait.
        waitUntil("the settings closed", settings::isFinishing);
        Intent tabs = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainTabActivity.class, classOf(tabs));
        // The default of 0 makes a missing currentTab extra fail this check, not pass it.
        assertEquals(3, tabs.getIntExtra("currentTab", 0));
        // A fresh store reads the saved login state after logout; it is closed again so the next
        // test starts without an open handle.
        LoginStateStore store = new LoginStateStore(app);
        assertFalse(store.isLoggedIn());
        store.close();
        assertEquals("guest", AppState.userId);
    }

    @Test
    public void feedbackFromTheSettingsScreen() {
        loginAs("13800000001", "Ann");
        // Opened straight from an empty intent instead of through tab 4, so only the feedback path
        // is exercised.
        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = (FeedbackActivity) follow(settings);
        ((EditText) feedback.findViewById(R.id.suggestion)).setText("More groups please");
        feedback.findViewById(R.id.rightBtn).performClick();
        waitUntil("the feedback sent", feedback::isFinishing);
        // The server must hold exactly this one text, which also rules out a duplicate send.
        assertEquals(Arrays.asList("More groups please"), server.state.suggestions);
    }

    @Test
    public void emptyFeedbackIsRefused() {
        loginAs("13800000001", "Ann");
        FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
        feedback.findViewById(R.id.rightBtn).performClick();
        // An empty suggestion is stopped on the device: it shows a toast, keeps the screen open,
        // and nothing reaches the server.
        assertEquals(feedback.getString(R.string.empty_suggestion), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.state.suggestions.isEmpty());
    }

    @Test
    public void aboutOffersTheNewVersion() {
        // A second argument of 0 offers the version as optional (compare the upgrade tests in
        // StartJobsTest, where 1 makes it forced).
        server.state.setNewestVersion("9.9", 0, "new package".getBytes());
        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.about_duanqu).performClick();
        AboutDuanquActivity about = (AboutDuanquActivity) follow(settings);
        View newVersion = about.findViewById(R.id.new_versions);
        // The version check answers asynchronously, so the new-version row only becomes visible
        // later.
        waitUntil("the new version shown", () -> newVersion.getVisibility() == View.VISIBLE);
        assertEquals("9.9", ((TextView) about.findViewById(R.id.visions)).getText().toString());
        newVersion.performClick();
        waitUntil("the upgrade dialog", () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the about screen closed", about::isFinishing);
        Intent upgrade = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), upgrade.getComponent().getClassName());
        // The download URL is the server base plus /files/duanqu-<version>.apk, e.g. version 9.9
        // gives <base>/files/duanqu-9.9.apk.
        assertEquals(server.baseUrl() + "/files/duanqu-9.9.apk", upgrade.getStringExtra("upgradeurl"));
    }

    @Test
    @Config(shadows = Sms.class)
    public void inviteFriendsFromContactsBySms() {
        loginAs("13800000001", "Ann");
        // The phone book and the SMS store are separate providers; only the "sms" one is kept, for
        // the final check of sent messages.
        Robolectric.setupContentProvider(GroupJobsTest.PhoneBook.class, "com.android.contacts");
        GroupJobsTest.PhoneBook sent = Robolectric.setupContentProvider(GroupJobsTest.PhoneBook.class, "sms");
        String[][] phoneBook = {{"1", "Bob", "13800000002"}, {"2", "\u5f20\u4e09", "13800000003"}, {"3", "Zed", "13800000004"}};
        for (String[] contact : phoneBook) {
            ContentValues row = new ContentValues();
            row.put(Phone.CONTACT_ID, contact[0]);
            row.put(Phone.DISPLAY_NAME, contact[1]);
            row.put(Phone.NUMBER, contact[2]);
            app.getContentResolver().insert(Phone.CONTENT_URI, row);
        }
        // Must be set before the app asks for the SMS manager, because getDefault returns whatever
        // this field holds at that moment.
        Sms.phone = Shadow.newInstanceOf(SmsManager.class);
        Sms.sentIntents.clear();
        Activity home = tab(4);
        home.findViewById(R.id.friend_invite_btn).performClick();
        InviteFriendsActivity invite = (InviteFriendsActivity) follow(home);
        ListView list = invite.findViewById(R.id.choose_contact_list);
        row(list, 3);
        // Positions 0 and 2 hold the letter headers, so each letter group comes before its
        // contacts.
        assertEquals(Arrays.asList("B", "Z"), Arrays.asList(invite.contactAdapter.getItem(0), invite.contactAdapter.getItem(2)));
        Ruler ruler = invite.findViewById(R.id.choose_ruler);
        // The ruler's drawing height, less its paddings and 10 more pixels, is split into 27
        // letter cells; e.g. height 280 with no padding gives (280 - 10) / 27 = 10.
        float letterHeight = (ruler.getHeight() - ruler.getPaddingTop() - ruler.getPaddingBottom() - 10) / 27f;
        // The y value is the middle of cell index 25 (with the example numbers, 5 + 10 * 25.5 =
        // 260); the assertion below expects that cell to select the Z header.
        touch(ruler, ruler.getPaddingTop() + 5 + letterHeight * 25.5f);
        // List positions count header views, so adapter index 2 (the Z header) sits at
        // getHeaderViewsCount() + 2.
        assertEquals(list.getHeaderViewsCount() + 2, list.getSelectedItemPosition());
        ((EditText) invite.findViewById(R.id.name_editer)).setText("zs");
        // The filter text leaves exactly one item in the list, and the next touch lands on that
        // row.
        assertEquals(1, items(list));
        touch(row(list, 0), 5);
        ((EditText) invite.findViewById(R.id.name_editer)).setText("");
        invite.findViewById(R.id.numberCheckBox).performClick();
        invite.findViewById(R.id.rightBtn).performClick();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(invite.getString(R.string.invite_content), sms.getParts().get(0));
        assertEquals(3, Sms.sentIntents.size());
        try {
            for (PendingIntent status : Sms.sentIntents) {
                // Firing each recorded intent with RESULT_OK acts as the radio reporting success
                // for that message.
                status.send(app, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            // PendingIntent.send throws a checked exception when the intent was cancelled;
            // wrapping it turns that into a test failure that keeps the cause.
            throw new AssertionError(e);
        }
        // Type 2 is the sent type of the Android SMS store; Integer.valueOf(2).equals copes with a
        // row whose type is null, and allMatch on no rows is true, so an empty store would end the
        // wait at once.
        waitUntil("the three SMS marked sent", () -> sent.rows.stream().allMatch(row -> Integer.valueOf(2).equals(row.getAsInteger("type"))));
    }
}
