/*
 * Robolectric tests of the group jobs: creating, editing, deleting and leaving groups, loving and
 * unloving them from several screens, managing and inviting members, and answering invitations.
 * Each test seeds users and groups in the fixture's server state and drives the screens with
 * clicks, dialog items and activity results handed back by hand. It then checks both the server
 * state's view of the group and what the screens show. The helpers open the group page and the
 * homepage as the app does, pick entries from the manage menu and return a camera photo as the
 * cover. PhoneBook serves contact rows for the invitation test.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupJobsTest extends JobTest {

    /** The phone's contacts or SMS box (Robolectric has neither provider): rows of the inserted values, _id = 1, 2... */
    public static class PhoneBook extends ContentProvider {
        /**
         * Rows are kept in insertion order, and a row's _id is its position plus one, which both
         * insert's returned URI and update's lookup assume.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every row is returned whatever the URI, selection or order. Each requested column is
            // read from the row's values, and a column the row lacks gives null. Callers must pass
            // a projection, since the cursor's columns are exactly the ones asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert returns the URI ending in 1 and the second the one ending in 2,
            // matching the row count after the add.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The row is picked from the selection's digits: "_id=2" becomes 2 and updates
            // rows.get(1). The selection must hold no digits other than the id's, and the given
            // values are merged into that row.
            rows.get(Integer.parseInt(selection.replaceAll("\\D", "")) - 1).putAll(values);
            return 1;
        }
    }

    private static void tap(View v, float x) {
        // Down and up share one timestamp and one position at y 10, so the view sees a tap with no
        // movement at the given x.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static JsonObject onlyGroup(int viewer) {
        // Fails the test unless the viewer sees exactly one group, then returns that group's JSON.
        List<JsonObject> groups = server.state.groupsSeenBy(viewer);
        assertEquals(1, groups.size());
        return groups.get(0);
    }

    /** The group page as the app opens it from a homepage (FetchGroupTask, GroupCoverLoadTask). */
    private GroupContentListActivity openGroupPage(int groupId) {
        // The group object comes from GroupUtils.getGroup, and the back type is 4. waitForTasks
        // lets the page's background loads finish before the test touches the page.
        GroupContentListActivity page = open(GroupContentListActivity.class, new Intent()
                .putExtra("group", GroupUtils.getGroup(app, groupId)).putExtra("group_content_back_type", 4));
        waitForTasks();
        return page;
    }

    /** Taps the page's manage button and picks the menu entry. */
    private static void manage(GroupContentListActivity page, int which) {
        // The entries differ by role: the tests use 0 for the members screen, 1 for the owner's
        // settings or a member's leaving, and 2 for the owner's delete.
        page.findViewById(R.id.rightBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** The group's cover: the camera, chosen in the source dialog, returns the photo. */
    private static void takeCover(InterestGroupSettingActivity settings, Bitmap photo) {
        settings.findViewById(R.id.interest_group_cover).performClick();
        // Item 0 of the source dialog is the camera. The request it started is answered with
        // RESULT_OK and the bitmap under "data", the extra in which a camera thumbnail is
        // returned.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** My homepage, as the main tabs show it. */
    private PersonalListActivity myHomepage() {
        MainTabActivity tabs = open(MainTabActivity.class, new Intent().putExtra("currentTab", 4));
        // The homepage is tab 4's child activity, reached through LocalActivityManager, whose
        // getCurrentActivity is served by FrameworkTabs.Children.
        return (PersonalListActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void createGroupFromMyHomepage() {
        // The route runs from the homepage to the template chooser and the settings screen, out to
        // the label chooser and back, then on to the cover and the save. Each step's activity is
        // taken from the intent the previous one started.
        int me = loginAs("13800000001", "Ann");
        PersonalListActivity home = myHomepage();
        home.findViewById(R.id.newGroupLayout).performClick();
        ChooseMasterplateActivity choose = (ChooseMasterplateActivity) follow(home);
        // A tap at x 50 on the template list picks a template; the saved group must then report
        // template 1.
        tap(choose.findViewById(R.id.choose_masterplate_list_view), 50);
        InterestGroupSettingActivity settings = (InterestGroupSettingActivity) follow(choose);
        ((EditText) settings.findViewById(R.id.interest_group_title_editer)).setText("Cats");
        settings.findViewById(R.id.add_lable_layout).performClick();
        InterestLableChooseActivity labels = (InterestLableChooseActivity) follow(settings);
        ListView list = labels.findViewById(R.id.choose_lable_list);
        // Row 1 is the label expected as "Music" on the saved group. The chooser's result intent
        // is handed back to the settings screen by hand, with result code 0.
        list.performItemClick(row(list, 1), 1, 1);
        labels.findViewById(R.id.rightBtn).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 0,
                shadowOf(labels).getResultIntent());
        // A plain red 80 by 60 bitmap serves as the cover; the saved cover name must end in
        // ".jpg".
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        takeCover(settings, photo);
        settings.findViewById(R.id.rightBtn).performClick();
        waitUntil("the settings screen to close", settings::isFinishing);
        // Saving must switch the main tabs to tab 2 and record me as both the creator and a
        // member.
        assertEquals(2, MainTabActivity.getInstance().getTabHost().getCurrentTab());
        JsonObject group = onlyGroup(me);
        assertEquals("Cats", group.get("groupName").getAsString());
        assertEquals("Music", group.get("tag").getAsString());
        assertEquals(1, group.get("templateId").getAsInt());
        assertEquals(me, group.getAsJsonObject("creator").get("userId").getAsInt());
        assertTrue(group.get("coverPic").getAsString().endsWith(".jpg"));
        assertEquals(1, group.get("isMember").getAsInt());
        // Back on tab 4, the homepage's first row must show the new group's name.
        MainTabActivity.getInstance().getTabHost().setCurrentTab(4);
        View mine = row(home.findViewById(R.id.personal_list), 0);
        assertEquals("Cats", ((TextView) mine.findViewById(R.id.personal_groups_name)).getText().toString());
    }

    @Test
    public void labelChooserClosesEmptyAndRefusesSpecialKeys() {
        int me = loginAs("13800000001", "Ann");
        myHomepage();
        // Template 2 and type 110 open the settings screen for a new group directly, without the
        // template chooser.
        InterestGroupSettingActivity settings = open(InterestGroupSettingActivity.class,
                new Intent().putExtra("templateId", 2).putExtra("type", 110));
        TextView label = settings.findViewById(R.id.add_lable_text);
        settings.findViewById(R.id.add_lable_layout).performClick();
        InterestLableChooseActivity labels = (InterestLableChooseActivity) follow(settings);
        // Closing the chooser with nothing chosen finishes it and leaves the label at its default
        // prompt.
        labels.findViewById(R.id.rightBtn).performClick();
        assertTrue(labels.isFinishing());
        assertEquals(settings.getString(R.string.lable_choose), label.getText().toString());
        settings.findViewById(R.id.add_lable_layout).performClick();
        labels = (InterestLableChooseActivity) follow(settings);
        EditText typed = labels.findViewById(R.id.add_lable_editer);
        // A "#" in the typed label is refused with a toast and keeps the chooser open; plain
        // "Strategy" is accepted and becomes the group's tag.
        typed.setText("a#b");
        labels.findViewById(R.id.rightBtn).performClick();
        assertEquals(labels.getString(R.string.can_not_add_special_keys), ShadowToast.getTextOfLatestToast());
        assertFalse(labels.isFinishing());
        typed.setText("Strategy");
        labels.findViewById(R.id.rightBtn).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, 0,
                shadowOf(labels).getResultIntent());
        ((EditText) settings.findViewById(R.id.interest_group_title_editer)).setText("Plans");
        takeCover(settings, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        settings.findViewById(R.id.rightBtn).performClick();
        waitUntil("the settings screen to close", settings::isFinishing);
        assertEquals("Strategy", onlyGroup(me).get("tag").getAsString());
    }

    @Test
    public void groupWithoutNameIsNotSaved() {
        loginAs("13800000001", "Ann");
        InterestGroupSettingActivity settings = open(InterestGroupSettingActivity.class,
                new Intent().putExtra("templateId", 2).putExtra("type", 110));
        // Saving with an empty name shows a toast, and groupsSeenBy(0) must stay empty.
        settings.findViewById(R.id.rightBtn).performClick();
        assertEquals(settings.getString(R.string.group_name_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state.groupsSeenBy(0).size());
    }

    @Test
    public void editGroupFromItsPage() {
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        GroupContentListActivity page = openGroupPage(groupId);
        manage(page, 1);
        InterestGroupSettingActivity settings = (InterestGroupSettingActivity) follow(page);
        EditText name = settings.findViewById(R.id.interest_group_title_editer);
        // Entry 1 opens the owner's settings screen; the test waits until the loaded name "Cats"
        // shows before typing the new one.
        waitUntil("the group's settings", () -> "Cats".equals(name.getText().toString()));
        name.setText("Kittens");
        // The secret mode switch must make the group private. Result code 106 and its intent are
        // passed back to the page, whose group must then carry the new name.
        settings.findViewById(R.id.open_the_secret_model).performClick();
        settings.findViewById(R.id.rightBtn).performClick();
        waitUntil("the settings screen to close", settings::isFinishing);
        assertEquals(106, shadowOf(settings).getResultCode());
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, 106,
                shadowOf(settings).getResultIntent());
        assertEquals("Kittens", page.contentListView.getGroup().getGroupName());
        JsonObject group = onlyGroup(me);
        assertEquals("Kittens", group.get("groupName").getAsString());
        assertEquals(1, group.get("isPrivate").getAsInt());
    }

    @Test
    public void settingsOfARemovedGroupClose() {
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        GroupContentListActivity page = openGroupPage(groupId);
        // The group is removed after the menu choice but before the settings screen is created.
        // That screen must then finish with code 107 and a no_network toast.
        manage(page, 1);
        server.state.removeGroup(groupId);
        InterestGroupSettingActivity settings = (InterestGroupSettingActivity) follow(page);
        waitUntil("the settings screen to close", settings::isFinishing);
        assertEquals(107, shadowOf(settings).getResultCode());
        assertEquals(settings.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteGroupFromItsPage() {
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        server.state.addWordContent(me, groupId, "Hi", "First post");
        // Opened with isRefresh. Waiting until the group's contents are cached gives weight to the
        // later check that deleting the group cleared them.
        GroupContentListActivity page = open(GroupContentListActivity.class, new Intent()
                .putExtra("group", GroupUtils.getGroup(app, groupId)).putExtra("isRefresh", true));
        waitUntil("the group's contents cached", () -> {
            GroupContentDao dao = new GroupContentDao(app);
            boolean cached = dao.hasGroupContent(groupId);
            dao.close();
            return cached;
        });
        // Entry 2 for the owner is delete, confirmed with the dialog's positive button.
        manage(page, 2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the page to close", page::isFinishing);
        assertEquals(0, server.state.groupsSeenBy(me).size());
        GroupContentDao dao = new GroupContentDao(app);
        assertFalse(dao.hasGroupContent(groupId));
        dao.close();
    }

    @Test
    public void deleteGroupFromMyHomepage() {
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        ListView list = myHomepage().findViewById(R.id.personal_list);
        // The row's button on my own group deletes it after confirmation; the list is awaited
        // until it holds no items.
        row(list, 0).findViewById(R.id.personal_groups_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the group gone from my groups", () -> items(list) == 0);
        assertEquals(0, server.state.groupsSeenBy(me).size());
    }

    @Test
    public void unloveGroupFromMyHomepage() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        server.state.loveGroup(me, groupId);
        PersonalListActivity home = myHomepage();
        home.findViewById(R.id.radio_btn_like).performClick();
        row(home.findViewById(R.id.personal_list), 0).findViewById(R.id.personal_groups_btn).performClick();
        waitUntil("the group unloved", () -> onlyGroup(me).get("isLove").getAsInt() == 0);
    }

    @Test
    public void loveGroupFromItsPage() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        GroupContentListActivity page = openGroupPage(groupId);
        // One layout toggles both ways. After the first tap the label turns to cancal_love_group
        // and isLove becomes 1; after the second it returns to love_group with loveNum 0.
        page.findViewById(R.id.interested_btn_layout).performClick();
        TextView button = page.findViewById(R.id.interested_btn_tv);
        waitUntil("the group loved", () -> page.getString(R.string.cancal_love_group).equals(button.getText().toString()));
        assertEquals(1, onlyGroup(me).get("isLove").getAsInt());
        page.findViewById(R.id.interested_btn_layout).performClick();
        waitUntil("the group unloved", () -> page.getString(R.string.love_group).equals(button.getText().toString()));
        assertEquals(0, onlyGroup(me).get("loveNum").getAsInt());
    }

    @Test
    public void loveGroupFromATagList() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        MainTabActivity tabs = open(MainTabActivity.class, new Intent().putExtra("currentTab", 1));
        TagMainActivity tags = (TagMainActivity) tabs.getLocalActivityManager().getCurrentActivity();
        View tagView = tags.findViewById(R.id.tag_view);
        waitUntil("the tags", () -> tagView.findViewWithTag(5) != null);
        tagView.findViewWithTag(5).performClick();
        View groups = tags.findViewById(R.id.interest_group_horizontal_view);
        // The love count view uses the group's id as its view id. The view two levels up that is
        // tagged with the Integer 0 is tapped here, after which the count must read "1".
        waitUntil("the tag's groups", () -> groups.findViewById(groupId) != null);
        ((View) groups.findViewById(groupId).getParent().getParent()).findViewWithTag(0).performClick();
        waitUntil("the group loved", () -> onlyGroup(me).get("isLove").getAsInt() == 1);
        waitUntil("its love count shown", () -> "1".equals(((TextView) groups.findViewById(groupId)).getText().toString()));
    }

    @Test
    public void loveAndUnloveGroupFromAHomepage() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        OtherHomepageActivity home = open(OtherHomepageActivity.class, new Intent().putExtra("otherUserId", owner));
        View group = row(home.findViewById(R.id.personal_list), 0), like = group.findViewById(R.id.personal_groups_btn);
        like.performClick();
        waitUntil("the group loved", () -> server.state.groupsSeenBy(me).get(0).get("isLove").getAsInt() == 1);
        // Each tap's progress dialog must close before the next tap, so the second request starts
        // only after the first has finished; after both, the shown count is back at "0".
        waitUntil("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        like.performClick();
        waitUntil("the group unloved", () -> server.state.groupsSeenBy(me).get(0).get("isLove").getAsInt() == 0);
        waitUntil("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", ((TextView) group.findViewById(R.id.personal_groups_like_num)).getText().toString());
    }

    @Test
    public void manageMembers() {
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        int member = server.state.addUser("13800000002", "secret", "Bob");
        int invited = server.state.addUser("13800000003", "secret", "Cid");
        // Bob joins and Cid is only invited. In the members list row 1 is Cid, whose button
        // cancels the invitation and leaves one item; row 0, Bob, is then removed.
        server.state.join(member, groupId);
        server.state.invite(groupId, invited);
        GroupContentListActivity page = openGroupPage(groupId);
        manage(page, 0);
        MembersManagementActivity members = (MembersManagementActivity) follow(page);
        ListView list = members.findViewById(R.id.members_management_list);
        row(list, 1).findViewById(R.id.manager).performClick();
        waitUntil("the invitation cancelled", () -> server.state.relation(invited, groupId) == 0);
        waitUntil("the row removed", () -> items(list) == 1);
        row(list, 0).findViewById(R.id.manager).performClick();
        waitUntil("the member removed", () -> server.state.relation(member, groupId) == 0);
    }

    @Test
    public void inviteFromContacts() {
        int me = loginAs("13800000001", "Ann");
        int groupId = server.state.addGroup(me, "Cats", "Pets", 0);
        int friend = server.state.addUser("13800000002", "secret", "Bob");
        // PhoneBook is registered under the contacts authority, so the insert on the phone URI
        // below lands in its rows, and any contacts query reads them back.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Bob");
        // The contact's number has dashes while Bob's phone is stored as plain digits, yet the
        // invite must still reach Bob, shown as relation 3.
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "138-0000-0002");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        MembersManagementActivity members = open(MembersManagementActivity.class, new Intent().putExtra("groupId", groupId));
        members.findViewById(R.id.rightBtn).performClick();
        PrivateLetterInviteActivity invite = (PrivateLetterInviteActivity) follow(members);
        ListView list = invite.findViewById(R.id.members_management_list);
        View friendRow = row(list, 0);
        assertEquals("the divider heads the list", 1, list.getHeaderViewsCount());
        assertEquals("Bob", ((TextView) friendRow.findViewById(R.id.name)).getText().toString());
        friendRow.findViewById(R.id.manager).performClick();
        waitUntil("the friend invited", () -> server.state.relation(friend, groupId) == 3);
    }

    @Test
    public void inviteWithoutBoundPhoneAsksToBindOne() {
        User user = new User();
        // A user with no phone number is logged in through saveLoginUser rather than loginAs.
        // Inviting then asks for a phone to be bound, and confirming opens UpdatePhoneActivity.
        user.setUserId(server.state.addUser(null, "secret", "Ann"));
        user.setNickName("Ann");
        LoginHelper.saveLoginUser(app, user, 1, "qq-ann", "", "");
        int groupId = server.state.addGroup(user.getUserId(), "Cats", "Pets", 0);
        MembersManagementActivity members = open(MembersManagementActivity.class, new Intent().putExtra("groupId", groupId));
        members.findViewById(R.id.rightBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UpdatePhoneActivity.class, follow(members).getClass());
    }

    @Test
    public void seeMembers() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        server.state.join(me, groupId);
        GroupContentListActivity page = openGroupPage(groupId);
        manage(page, 0);
        SeeMembersActivity members = (SeeMembersActivity) follow(page);
        ListView list = members.findViewById(R.id.see_members_list);
        // row(list, 1) fetches the second row; the list must count two members, Bob and Ann.
        row(list, 1);
        assertEquals(2, items(list));
    }

    @Test
    public void leaveGroup() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        server.state.join(me, groupId);
        GroupContentListActivity page = openGroupPage(groupId);
        // For a member who is not the owner, entry 1 leaves the group: the page closes and the
        // relation drops to 0.
        manage(page, 1);
        waitUntil("the page to close", page::isFinishing);
        assertEquals(0, server.state.relation(me, groupId));
    }

    @Test
    public void acceptInvitation() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        server.state.invite(groupId, me);
        SystemMessageListActivity messages = open(SystemMessageListActivity.class,
                new Intent().putExtra("conversationId", 0).putExtra("receiverId", 0).putExtra("isHasUpdate", true));
        ListView list = messages.findViewById(R.id.message_list);
        View invitation = row(list, 0);
        // Accepting must set the relation to 4 and hide the row's buttons.
        invitation.findViewById(R.id.accept_btn).performClick();
        waitUntil("the invitation accepted", () -> server.state.relation(me, groupId) == 4);
        waitUntil("the buttons hidden", () -> invitation.findViewById(R.id.btn_layout).getVisibility() == View.GONE);
    }

    @Test
    public void rejectInvitation() {
        int groupId = server.state.addGroup(server.state.addUser("13800000002", "secret", "Bob"), "Cats", "Pets", 0);
        int me = loginAs("13800000001", "Ann");
        server.state.invite(groupId, me);
        SystemMessageListActivity messages = open(SystemMessageListActivity.class,
                new Intent().putExtra("conversationId", 0).putExtra("receiverId", 0).putExtra("isHasUpdate", true));
        View invitation = row(messages.findViewById(R.id.message_list), 0);
        invitation.findViewById(R.id.reject_btn).performClick();
        waitUntil("the invitation rejected", () -> server.state.relation(me, groupId) == 0);
        waitUntil("the buttons hidden", () -> invitation.findViewById(R.id.btn_layout).getVisibility() == View.GONE);
        // Rejecting sets the relation to 0 and hides the buttons, and the latest toast must not be
        // the accept text.
        assertNotEquals(messages.getString(R.string.accept_invitation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openGroupFromAHomepage() {
        int owner = server.state.addUser("13800000002", "secret", "Bob");
        int groupId = server.state.addGroup(owner, "Cats", "Pets", 0);
        loginAs("13800000001", "Ann");
        OtherHomepageActivity home = open(OtherHomepageActivity.class, new Intent().putExtra("otherUserId", owner));
        ListView list = home.findViewById(R.id.personal_list);
        // Tapping the row's cover opens the group page, which must hold the group with that id.
        row(list, 0).findViewById(R.id.personal_groups_cover).performClick();
        GroupContentListActivity page = (GroupContentListActivity) follow(home);
        assertEquals(groupId, page.contentListView.getGroup().getId());
    }
}
