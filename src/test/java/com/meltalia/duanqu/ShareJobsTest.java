package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AppPrefs;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.c_2;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.g;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs D9-D15: a content sent to WeChat on its request, the share menu and its platforms, deleting a content. */
public class ShareJobsTest extends JobTest {

    private int group, content;

    @After
    public void forgetWeChat() {
        AppState.isNetworkAvailable = false;
        d.installed = false;
        d.lastRequest = null;
        d.lastResponse = null;
    }

    /** D9: WeChat asks for a content: the app opens on the tabs, and a tapped content answers WeChat and is counted. */
    @Test
    public void weChatRequestIsAnsweredWithTappedContent() {
        int me = loginAs("13900000007", "Gil");
        d.installed = true;
        AppPrefs prefs = new AppPrefs(app);
        prefs.setFirstEnterFlag(0);
        prefs.close();
        Activity entry = open(WXEntryActivity.class, new Intent().putExtra("wx_type", 3).putExtra("wx_transaction", "t9"));
        MainTabActivity tabs = (MainTabActivity) follow(follow(entry));
        assertEquals(4, tabs.getTabHost().getCurrentTab());
        GroupContentListActivity page = groupPage(me);
        ListView list = (ListView) page.findViewById(R.id.group_content_list);
        List<Runnable> held = new ArrayList<>();
        shadowOf(app).clearStartedServices();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // holds back the app's exit, which would end the test JVM
        list.performItemClick(row(list), list.getPositionForView(row(list)), 0);
        ShadowPausedAsyncTask.overrideExecutor(null);
        c_2.b_2 answer = (c_2.b_2) d.lastResponse;
        assertEquals("t9", answer.c);
        assertEquals("Hello\nA word content", answer.d.description);
        assertEquals(1, held.size());
        Intent count = shadowOf(app).getNextStartedService();
        assertEquals(IncrShareNumService.class.getName(), count.getComponent().getClassName());
        Robolectric.buildService(IncrShareNumService.class, count).create().startCommand(0, 1);
        waitUntil("the share count", () -> server.state.shareNum(content) == 1);
    }

    /** D10: the share menu offers the four platforms; a guest choosing Sina Weibo is asked to log in. */
    @Test
    public void shareMenuAsksGuestToLogIn() {
        GroupContentListActivity page = groupPage(server.state.addUser("13900000001", "secret", "Ann"));
        AlertDialog menu = shareMenu(page);
        assertEquals(4, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        assertTrue(follow(page) instanceof LoginActivity);
    }

    /** D11: without WeChat a download is offered; with it the content goes to WeChat, whose success answer counts the share. */
    @Test
    public void shareToWeChatIsCountedOnItsAnswer() {
        GroupContentListActivity page = groupPage(loginAs("13900000002", "Bob"));
        shadowOf(shareMenu(page)).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://weixin.qq.com/", shadowOf(page).getNextStartedActivity().getDataString());
        d.installed = true;
        shadowOf(shareMenu(page)).clickOnItem(0);
        assertEquals("Hello\nA word content", ((g.a_2) d.lastRequest).b.description);
        open(WXEntryActivity.class, new Intent().putExtra("wx_errcode", 0));
        waitUntil("the share count", () -> "1".equals(shareNumOnScreen(page)));
        assertEquals(1, server.state.shareNum(content));
    }

    /** D11: an untitled picture and clip with no text reach WeChat under the placeholder titles. */
    @Test
    public void untitledPictureAndClipGoToWeChatWithPlaceholderTitles() {
        int me = loginAs("13900000008", "Hal");
        group = server.state.addGroup(me, "Cats", "Pets", 0);
        server.state.addPictureContent(me, group, 0x3366cc);
        server.state.addAudioContent(me, group, new byte[64], 3);
        GroupContentListActivity page = open(GroupContentListActivity.class, new Intent().putExtra("groupId", group));
        ListView list = page.findViewById(R.id.group_content_list);
        waitUntil("both rows", () -> rows(list).size() == 2);
        d.installed = true;
        Set<String> titles = new HashSet<>();
        for (View row : rows(list)) {
            row.findViewById(R.id.share_layout).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            titles.add(((g.a_2) d.lastRequest).b.title);
        }
        assertEquals(new HashSet<>(Arrays.asList(page.getString(R.string.share_picture_title),
                page.getString(R.string.share_audio_title))), titles);
    }

    /** D12: Sina Weibo not bound yet: its sign-in screen wants an account, then binds it on the server and shares. */
    @Test
    public void shareToSinaBindsThenShares() {
        GroupContentListActivity page = groupPage(loginAs("13900000005", "Eve"));
        shadowOf(shareMenu(page)).clickOnItem(1);
        Activity sina = follow(page);
        sina.findViewById(R.id.sian_weibo_login).performClick();
        assertEquals(sina.getString(R.string.sina_account_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) sina.findViewById(R.id.sina_account_editer)).setText("eve@example.com");
        ((EditText) sina.findViewById(R.id.sina_password_editer)).setText("weibo1");
        sina.findViewById(R.id.sian_weibo_login).performClick();
        waitUntil("the bind and share", sina::isFinishing);
        assertEquals(1, server.state.shareNum(content));
    }

    /** D13: QQ not bound yet: its sign-in page binds the account on the server and shares. */
    @Test
    public void shareToQqBindsThenShares() {
        GroupContentListActivity page = groupPage(loginAs("13900000006", "Fay"));
        shadowOf(shareMenu(page)).clickOnItem(2);
        Activity qq = follow(page);
        Activity auth = follow(qq);
        ((EditText) auth.findViewById(android.R.id.text1)).setText("fay");
        auth.findViewById(android.R.id.button1).performClick();
        waitUntil("the bind and share", qq::isFinishing);
        assertEquals(1, server.state.shareNum(content));
    }

    /** D14: Renren unbound opens its screen, which binds and shares; bound, the share goes straight to the server. */
    @Test
    public void shareToRenrenBindsThenShares() {
        GroupContentListActivity page = groupPage(loginAs("13900000003", "Cid"));
        shadowOf(shareMenu(page)).clickOnItem(3);
        Activity renren = follow(page);
        ((EditText) renren.findViewById(R.id.account)).setText("5551234");
        ((EditText) renren.findViewById(R.id.password)).setText("renren-token");
        renren.findViewById(R.id.rightBtn).performClick();
        waitUntil("the bind and share", renren::isFinishing);
        assertEquals(1, server.state.shareNum(content));
        shadowOf(shareMenu(page)).clickOnItem(3);
        waitUntil("the second share", () -> "1".equals(shareNumOnScreen(page)));
        assertEquals(2, server.state.shareNum(content));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** D15: the owner's long press deletes the content from the server, the list and the cache. */
    @Test
    public void ownerDeletesContentByLongPress() {
        int me = loginAs("13900000004", "Dee");
        GroupContentListActivity page = groupPage(me);
        ListView list = (ListView) page.findViewById(R.id.group_content_list);
        View row = row(list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the row to go", () -> row(list) == null);
        assertEquals(-1, server.state.shareNum(content));
        assertFalse(isCached());
    }

    private boolean isCached() {
        GroupContentDao dao = new GroupContentDao(app);
        boolean cached = dao.hasGroupContent(group);
        dao.close();
        return cached;
    }

    /** Opens the group page of a group holding one word content by the given user. */
    private GroupContentListActivity groupPage(int creator) {
        group = server.state.addGroup(creator, "Cats", "Pets", 0);
        content = server.state.addWordContent(creator, group, "Hello", "A word content");
        GroupContentListActivity page = open(GroupContentListActivity.class, new Intent().putExtra("groupId", group));
        waitUntil("the content row", () -> row((ListView) page.findViewById(R.id.group_content_list)) != null);
        return page;
    }

    private static AlertDialog shareMenu(Activity page) {
        row((ListView) page.findViewById(R.id.group_content_list)).findViewById(R.id.share_layout).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String shareNumOnScreen(Activity page) {
        return ((TextView) row((ListView) page.findViewById(R.id.group_content_list)).findViewById(R.id.share_num_tv)).getText().toString();
    }

    /** The first row of the list that shows a content. */
    private static View row(ListView list) {
        List<View> rows = rows(list);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of the list that show a content. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
