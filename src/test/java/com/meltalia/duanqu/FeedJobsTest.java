/*
 * Robolectric tests that drive the app's feed, tag, find and group-page screens through their real
 * activities. Each test seeds users, groups and contents in the fixture's server state, then opens
 * a screen, either through the main tabs or directly. It then waits for the asynchronous loads and
 * checks list counts, order and the activities that taps start. openTab, pageNext, touch and texts
 * are the shared gestures and readers: pageNext lays a pull-to-refresh list out fully and drags
 * upwards to ask for the next page, and texts flattens a view tree into the strings it shows.
 * Logging in, opening and following activities, and waiting all come from JobTest's helpers.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.view.ActionListView;
import com.meltalia.duanqu.view.InterestGroupHorizontalListView;
import com.meltalia.duanqu.view.TagView;
import com.meltalia.duanqu.view.VerticalGroupListView;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Jobs C: feeds, tags, find lists and group pages. */
public class FeedJobsTest extends JobTest {

    /** The main tabs opened on a tab, as the app's start does. */
    private void openTab(int tab) {
        // The tab index goes in the "currentTab" extra. The tests use 0 for the dynamic feed, 1
        // for the interest tags and 3 for the find tab, and the empty-feed test expects tab 1
        // after its hint is tapped.
        open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("currentTab", tab));
    }

    /** Lays the list out whole and drags upwards at its end, as a user asking for the next page. */
    private static void pageNext(PullToRefreshListView list) {
        // Exact specs of 480 by 100000 pixels give the list room for every loaded row, so all of
        // them get laid out and the end of the list is on screen when the drag is sent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        // A press at y 300 and a release at y 100 make a 200 pixel upward drag; no move events are
        // sent between them.
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_UP, 100);
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both 0 and x is fixed at 100, so only the action and y
        // vary; meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    /** The texts a view shows, joined with "|". */
    private static String texts(View view) {
        // Any TextView, including subclasses such as buttons and edit fields, ends the descent and
        // adds its text with a trailing "|"; a leaf that is not a TextView adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Children are visited in index order, so a row holding an image and a "Pets" label gives
        // "Pets|". The instanceof test in the loop condition makes a leaf that is not a group
        // return an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** C1: the contents of the groups I love, newest first, pulled to refresh and paged. */
    @Test
    public void dynamicTabShowsTheContentsOfLovedGroups() {
        // Only Dogs is loved by me, so Cars' "not mine" must never appear. Dogs gets 22 contents,
        // two more than the first page of 20.
        int me = loginAs("13800000001", "Ann");
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int dogs = server.state.addGroup(bob, "Dogs", "Pets", 0);
        int cars = server.state.addGroup(bob, "Cars", "Fun", 0);
        server.state.addWordContent(bob, cars, "not mine", "words");
        for (int i = 1; i <= 22; i++) {
            server.state.addWordContent(bob, dogs, "dog " + i, "words");
        }
        server.state.loveGroup(me, dogs);
        openTab(0);
        DynamicActivity dynamic = DynamicActivity.getInstance();
        // The first page takes 20 of the 22 dog contents, newest first, so it starts at dog 22 and
        // ends at dog 3.
        waitUntil("the first page", () -> dynamic.contentList.getItemCount() == 20);
        assertEquals("dog 22", dynamic.contentList.getContents().get(0).getTitle());

        // A content added after the first load appears only after the pull-to-refresh, which
        // reloads the first page so that it now starts at dog 23.
        server.state.addWordContent(bob, dogs, "dog 23", "words");
        ((PullToRefreshListView) dynamic.findViewById(R.id.dynamic_list)).notifyRefresh();
        waitUntil("the refreshed page", () -> "dog 23".equals(dynamic.contentList.getContents().get(0).getTitle()));
        // After the refresh the first page holds dog 23 down to dog 4, and the next page adds dog
        // 3 to dog 1. The total is therefore 23, and index 22 is dog 1.
        pageNext(dynamic.findViewById(R.id.dynamic_list));
        waitUntil("the next page", () -> dynamic.contentList.getItemCount() == 23);
        assertEquals("dog 1", dynamic.contentList.getContents().get(22).getTitle());
    }

    /** C1: with no loved group the feed offers to find some, and its tap opens the interest tab. */
    @Test
    public void emptyDynamicFeedLeadsToTheInterestTab() {
        loginAs("13800000001", "Ann");
        openTab(0);
        DynamicActivity dynamic = DynamicActivity.getInstance();
        View hint = dynamic.findViewById(R.id.add_interested_group_layout);
        waitUntil("the hint", () -> hint.getVisibility() == View.VISIBLE);
        // The click goes to a separate clickable layout, not to the hint view itself; the main tab
        // host must then be on tab 1.
        dynamic.findViewById(R.id.add_interested_group_click_layout).performClick();
        assertEquals(1, MainTabActivity.getInstance().getTabHost().getCurrentTab());
    }

    /** C2: what the people I follow did and what was done to me; a tap opens the group, the user or the content. */
    @Test
    public void actionsOpenTheirGroupUserOrContent() {
        // Only Bob is followed. His three acts are following Carl, loving Cats and commenting on
        // my Hello, and the three awaited actions are exactly these, as the taps below show.
        int me = loginAs("13800000001", "Ann");
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int carl = server.state.addUser("13800000003", "secret", "Carl");
        int cats = server.state.addGroup(me, "Cats", "Pets", 0);
        int hello = server.state.addWordContent(me, cats, "Hello", "Cats purr");
        server.state.follow(me, bob);
        server.state.follow(bob, carl);
        server.state.loveGroup(bob, cats);
        server.state.addComment(bob, hello, "nice");
        openTab(0);
        DynamicActivity dynamic = DynamicActivity.getInstance();
        // The action icon brings up the action list, whose rows are awaited next.
        dynamic.findViewById(R.id.action_iv).performClick();
        ActionListView actions = dynamic.findViewById(R.id.action_list_view);
        waitUntil("the actions", () -> actions.getItemCount() == 3);
        // Index 1 is Bob's love of Cats. The rows come as comment, love, follow, the reverse of
        // the order in which the server state recorded them, and the taps below rely on that
        // order.
        assertEquals("loved the group Cats", actions.getActionList().get(1).getActionText());

        PullToRefreshListView list = dynamic.findViewById(R.id.list);
        // A second, explicit refresh, run to completion with waitForTasks, must leave the empty
        // layout hidden and the list shown, with its rows still clickable.
        list.notifyRefresh();
        waitForTasks();
        assertEquals(View.GONE, actions.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Item positions count the list's header views, so header count plus one is the second
        // action row, Bob's love of Cats; it must start the group page carrying the group's id.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        Intent group = shadowOf(dynamic).getNextStartedActivity();
        assertEquals(GroupContentListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(cats, group.getIntExtra("groupId", 0));
        // Header count plus two is the follow of Carl, which opens Carl's homepage by user id.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 2);
        Intent user = shadowOf(dynamic).getNextStartedActivity();
        assertEquals(OtherHomepageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(carl, user.getIntExtra("otherUserId", 0));
        // The first row, the comment, opens the content's detail screen. follow yields the started
        // activity, and its serialized "content" extra must carry Hello's id.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Activity content = follow(dynamic);
        assertTrue(content instanceof CommentContentDetailActivity);
        assertEquals(hello, ((AbstractJsonContent) content.getIntent().getSerializableExtra("content")).getId());
    }

    /** C3: the tags with their pictures; a refresh shows how many of a tag's groups were updated. */
    @Test
    public void interestTabShowsTagsWithPicturesAndUpdates() {
        int me = loginAs("13800000001", "Ann");
        openTab(1);
        TagView tags = TagMainActivity.getInstance().findViewById(R.id.tag_view);
        // Tag views are found by their tag object, the Integer 5, which this test expects to be
        // Pets: the texts beside its image must read exactly "Pets|".
        waitUntil("the tags", () -> tags.findViewWithTag(5) != null);
        ImageView pets = tags.findViewWithTag(5);
        assertEquals("Pets|", texts((View) pets.getParent()));
        // The picture is loaded separately from the tag, so the image is awaited until it holds a
        // BitmapDrawable.
        waitUntil("the tag's picture", () -> pets.getDrawable() instanceof BitmapDrawable);

        // A Pets group made after the tags loaded must show, after the refresh, as a count in the
        // tag's texts. The count is awaited as the prefix "Pets|1 |", looking the tag view up
        // afresh on each check rather than reusing pets.
        server.state.addGroup(me, "Cats", "Pets", 0);
        tags.notifyRefresh();
        waitUntil("the update count", () -> texts((View) ((View) tags.findViewWithTag(5)).getParent()).startsWith("Pets|1 |"));
        // A group's love change that comes before any tag was opened is let pass.
        app.sendBroadcast(new Intent("LOVE_GROUP_SYNC_ACTION").putExtra("needRefreshLayout", 0));
        // Idling the main looper delivers the broadcast now, so an exception from its handling
        // fails this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** C4: a tag's groups, hot and new, across and down; a tap opens the group. */
    @Test
    public void tagGroupsSortAndLayOutAndOpen() {
        // Pets holds Cats and Dogs, and Fun holds Cars. Only Cats is loved, so under the first
        // sort Cats leads with a count of 1, and Cars never shows under tag 5.
        int me = loginAs("13800000001", "Ann");
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int cats = server.state.addGroup(bob, "Cats", "Pets", 0);
        server.state.addGroup(bob, "Dogs", "Pets", 0);
        server.state.addGroup(bob, "Cars", "Fun", 0);
        server.state.loveGroup(me, cats);
        openTab(1);
        TagMainActivity tagTab = TagMainActivity.getInstance();
        TagView tags = tagTab.findViewById(R.id.tag_view);
        waitUntil("the tags", () -> tags.findViewWithTag(5) != null);
        // A pull without a network still lets the way back from the groups to the tags open.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tags.notifyRefresh();
        shadowOf(cm).setActiveNetworkInfo(network);
        ((View) tags.findViewWithTag(5)).performClick();
        InterestGroupHorizontalListView across = tagTab.findViewById(R.id.horizontal_interest_group_list);
        // Two children across: Cats and Dogs, the two groups of the Pets tag.
        waitUntil("the hot groups", () -> across.getChildCount() == 2);
        assertTrue(texts(across).startsWith("Cats|1|"));

        // A press and release at x 100, y 100 with no move is a tap near the left of the strip,
        // where Cats is shown first. The started intent must carry the Cats group and a back type
        // of 3.
        touch(across, MotionEvent.ACTION_DOWN, 100);
        touch(across, MotionEvent.ACTION_UP, 100);
        Intent open = shadowOf(tagTab).getNextStartedActivity();
        assertEquals("Cats", ((JsonGroup) open.getSerializableExtra("group")).getGroupName());
        assertEquals(3, open.getIntExtra("group_content_back_type", 0));

        // The sort button switches order, awaited as Dogs leading with still two groups. The
        // layout button then lists the same groups downwards, and its count leaves out footer
        // views.
        tagTab.findViewById(R.id.group_sort_iv).performClick();
        waitUntil("the new groups", () -> across.getChildCount() == 2 && texts(across).startsWith("Dogs|"));
        tagTab.findViewById(R.id.group_layout_iv).performClick();
        VerticalGroupListView down = tagTab.findViewById(R.id.vertical_group_list);
        waitUntil("the groups listed down", () -> down.getCount() - down.getFooterViewsCount() == 2);
        assertEquals("Dogs", ((JsonGroup) down.getItemAtPosition(0)).getGroupName());

        // Back from a group that was removed meanwhile, the lists are loaded anew without it.
        server.state.removeGroup(cats);
        shadowOf(tagTab).receiveResult(open, 101, new Intent());
        waitUntil("the removed group gone", () -> down.getCount() - down.getFooterViewsCount() == 1);
        // The left button of the groups' title bar goes back to the tag view, which must be
        // visible again.
        tagTab.findViewById(R.id.interest_group_horizontal_view).findViewById(R.id.leftBtn).performClick();
        assertEquals(View.VISIBLE, tags.getVisibility());
    }

    /** C5: the hottest contents (loved, commented or shared), paged by time. */
    @Test
    public void hottestContentsPageByTime() {
        // Twenty loved contents and one unloved: the hottest list must hold only the 20 loved
        // ones, newest first from dog 20 to dog 1. They come as 15 on the first page and 5 more on
        // the next.
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int dogs = server.state.addGroup(bob, "Dogs", "Pets", 0);
        for (int i = 1; i <= 20; i++) {
            server.state.loveContent(bob, server.state.addWordContent(bob, dogs, "dog " + i, "words"));
        }
        server.state.addWordContent(bob, dogs, "not hot", "words");
        openTab(3);
        FindSideActivity find = FindSideActivity.getInstance();
        waitUntil("the first page", () -> find.hottestListView.getItemCount() == 15);
        assertEquals("dog 20", find.hottestListView.getContents().get(0).getTitle());
        pageNext(find.hottestListView.findViewById(R.id.hottest_list));
        waitUntil("the older page", () -> find.hottestListView.getItemCount() == 20);
        assertEquals("dog 1", find.hottestListView.getContents().get(19).getTitle());
    }

    /** C6: the newest contents, paged; the group named on a row opens its page. */
    @Test
    public void newestContentsLeadToTheirGroup() {
        // Seventeen contents page as 15, then 2 more; all 17 belong to Dogs.
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int dogs = server.state.addGroup(bob, "Dogs", "Pets", 0);
        for (int i = 1; i <= 17; i++) {
            server.state.addWordContent(bob, dogs, "dog " + i, "words");
        }
        openTab(3);
        FindSideActivity find = FindSideActivity.getInstance();
        // radio_button1 switches the find tab from the hottest list to the newest list.
        find.findViewById(R.id.radio_button1).performClick();
        waitUntil("the first page", () -> find.newestListView.getContentCount() == 15);
        PullToRefreshListView list = find.newestListView.findViewById(R.id.hottest_list);
        pageNext(list);
        waitUntil("the next page", () -> find.newestListView.getContentCount() == 17);

        // The adapter builds the first content row directly. Position header count skips the
        // header views and is the newest content, dog 17.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Only 16 characters are compared: "Bob|" (4) plus "Dogs|" (5) plus "dog 17|" (7). Any
        // texts after the title do not affect the check.
        assertEquals("Bob|Dogs|dog 17|", texts(row).substring(0, 16));
        // Tapping the group title on the row opens that group's page, which must then list all 17
        // of its contents.
        row.findViewById(R.id.interest_groups_title).performClick();
        GroupContentListActivity page = (GroupContentListActivity) follow(find);
        waitUntil("the group's page", () -> page.contentListView.getItemCount() == 17);
    }

    /**
     * The system location service, cast from the untyped getSystemService result; findTabAt
     * shadows it to deliver a position.
     */
    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The find tab with the device located where it is told to be. */
    private FindSideActivity findTabAt(double longitude, double latitude) {
        // GPS is enabled before the tab opens. The position is simulated only after the find tab
        // has registered a listener, because a location simulated earlier would reach no listener.
        ShadowLocationManager device = shadowOf(locationManager());
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openTab(3);
        FindSideActivity find = FindSideActivity.getInstance();
        waitUntil("the location request", () -> !device.getLocationUpdateListeners().isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);
        // The position counts as received once the nearby list's longitude is no longer zero, so a
        // device placed at longitude exactly 0 would never satisfy this wait.
        waitUntil("the location", () -> find.sideListView.getLongitude2() != 0);
        return find;
    }

    /** C7: the contents posted near the device. */
    @Test
    public void nearbyListsTheContentsAroundTheDevice() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int dogs = server.state.addGroup(bob, "Dogs", "Pets", 0);
        // The near content sits 0.01 degrees from the device on each axis. The far one is about
        // 5.06 degrees east and 8.68 degrees south, so only "near" may be listed.
        server.state.place(server.state.addWordContent(bob, dogs, "near", "words"), 116.40f, 39.90f);
        server.state.place(server.state.addWordContent(bob, dogs, "far", "words"), 121.47f, 31.23f);
        FindSideActivity find = findTabAt(116.41, 39.91);
        find.findViewById(R.id.radio_button2).performClick();
        waitUntil("the nearby list", () -> find.sideListView.getItemCount() == 1);
        assertEquals("near", find.sideListView.getContents().get(0).getTitle());
    }

    /** C7, C8: a tag chosen on the nearby list with nothing near offers to create a group. */
    @Test
    public void emptyNearbyTagOffersToCreateAGroup() {
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int dogs = server.state.addGroup(bob, "Dogs", "Pets", 0);
        server.state.place(server.state.addWordContent(bob, dogs, "near", "words"), 116.40f, 39.90f);
        FindSideActivity find = findTabAt(116.41, 39.91);
        find.findViewById(R.id.radio_button2).performClick();
        waitUntil("the nearby list", () -> find.sideListView.getItemCount() == 1);
        // The right button opens the tag chooser, and find_dialog_know then dismisses its
        // first-use hint before a tag row is clicked.
        find.findViewById(R.id.rightBtn).performClick();
        waitUntil("the tags", () -> find.labelListView.getCount() == 7);
        find.findViewById(R.id.find_dialog_know).performClick();
        // Row 1 is expected to be a tag with no content near the device, so the screen must offer
        // a new group: an alert dialog and a visible add-group layout.
        shadowOf(find.labelListView).performItemClick(1);
        waitUntil("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.VISIBLE, find.findViewById(R.id.add_new_group_layout).getVisibility());

        // Confirming the offer and idling the main looper must start the template chooser with a
        // type of 110.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent create = shadowOf(find).getNextStartedActivity();
        assertEquals(ChooseMasterplateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(110, create.getIntExtra("type", 0));
    }

    /** C8: the tag chooser (with its first-use hint) filters the list, and each list takes the choice up. */
    @Test
    public void tagFilterIsKeptPerList() {
        // Two loved contents under two tags: dog under Pets and car under Fun. Filtering on Pets
        // must therefore leave one of the two.
        int bob = server.state.addUser("13800000002", "secret", "Bob");
        int dogs = server.state.addGroup(bob, "Dogs", "Pets", 0);
        int cars = server.state.addGroup(bob, "Cars", "Fun", 0);
        server.state.loveContent(bob, server.state.addWordContent(bob, dogs, "dog", "words"));
        server.state.loveContent(bob, server.state.addWordContent(bob, cars, "car", "words"));
        openTab(3);
        FindSideActivity find = FindSideActivity.getInstance();
        waitUntil("the hottest list", () -> find.hottestListView.getItemCount() == 2);
        find.findViewById(R.id.rightBtn).performClick();
        waitUntil("the tags", () -> find.labelListView.getCount() == 7);
        assertEquals(View.VISIBLE, find.dialogLayout.getVisibility());
        find.findViewById(R.id.find_dialog_know).performClick();
        assertEquals(View.GONE, find.dialogLayout.getVisibility());

        // Row 5 is expected to be Pets, so the hottest list keeps dog only. Switching to the
        // newest list must apply the same choice and store 5 under "newestTagId" in the "find_tag"
        // preferences, opened in mode 0, private.
        shadowOf(find.labelListView).performItemClick(5);
        waitUntil("the hottest of Pets", () -> find.hottestListView.getItemCount() == 1);
        assertEquals("dog", find.hottestListView.getContents().get(0).getTitle());
        find.findViewById(R.id.radio_button1).performClick();
        waitUntil("the newest of Pets", () -> find.newestListView.getContentCount() == 1);
        assertEquals("dog", find.newestListView.getContents().get(0).getTitle());
        assertEquals(5, find.getSharedPreferences("find_tag", 0).getInt("newestTagId", 0));
    }

    /** C9: a group's page shows its first page of contents under its name, then the next page. */
    @Test
    public void groupPageShowsItsContentsAndLoadsMore() {
        // Twenty-five contents page as 20, then 5 more. The newest, title 25, leads, and title 1
        // ends the list at index 24.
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

        // loadMore is called directly instead of through a drag gesture.
        page.contentListView.loadMore();
        waitUntil("the next page", () -> page.contentListView.getItemCount() == 25);
        assertEquals("title 1", page.contentListView.getContentList().get(24).getTitle());
        // The older page is kept beside the first one for the next opening.
        GroupContentDao cache = new GroupContentDao(app);
        assertEquals(25, cache.getContentsByGroup(group).size());
        cache.close();
    }

    /** C9: a removed group's page tells so, and its OK closes the page with the group's id. */
    @Test
    public void removedGroupShowsItsNotice() {
        int me = loginAs("13800000001", "Ann");
        int group = server.state.addGroup(me, "Cats", "Pets", 0);
        // The group is removed before its page opens, so the page's load meets the removal; the
        // notice's message must equal the text that ResultCode.GROUP_REMOVE carries.
        server.state.removeGroup(group);
        GroupContentListActivity page = open(GroupContentListActivity.class,
                new Intent(app, GroupContentListActivity.class).putExtra("groupId", group));
        waitUntil("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResultCode.GROUP_REMOVE.getResult(), shadowOf(notice).getMessage().toString());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's handling before the finish and result are
        // checked.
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
        // totalCount 1 and the user's id go in the intent; only the one content Ann loved may be
        // listed, not Bob's other content.
        MyInterestListActivity list = open(MyInterestListActivity.class, new Intent(app, MyInterestListActivity.class)
                .putExtra("totalCount", 1).putExtra("curUserId", me));
        waitUntil("my interests", () -> list.listView.getItemCount() == 1);
        assertEquals("loved", list.listView.getContents().get(0).getTitle());
    }
}
