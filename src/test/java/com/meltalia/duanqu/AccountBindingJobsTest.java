/*
 * Robolectric end-to-end tests that drive the account-binding screens by clicking views and typing
 * into EditTexts. Each test then checks the UI and the test server's state through direct calls to
 * UserApi, TagApi, GroupApi and ShareApi. Each test seeds users or groups on the server, opens a
 * screen and moves on with follow to the activity a click started. It uses waitUntil wherever a
 * server round trip runs off the main thread. Every asynchronous result is awaited on a visible
 * sign (a toast, a dialog, isFinishing) before the next click, because clicking earlier would act
 * on a screen that has not updated yet.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.util.fans.ShareApi;
import com.meltalia.duanqu.util.fans.TagApi;
import com.meltalia.duanqu.util.fans.UserApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B9-B15: Renren, binding a first third-party login, interests, recommended groups, phone and Sina binding. */
public class AccountBindingJobsTest extends JobTest {

    /**
     * B9 logged out (logged in, it binds and shares: ShareJobsTest), then B11: an unknown Renren
     * account binds a phone that another account holds, once confirmed.
     */
    @Test
    public void firstRenrenLoginBindsPhone() {
        // The phone is seeded to another user first, so binding it after the Renren login hits the
        // case where the number already belongs to an account and a confirmation is asked.
        int owner = server.state.addUser("13900000002", "secret", "Bob");
        LoginActivity hub = open(LoginActivity.class, new Intent());
        hub.findViewById(R.id.renren_btn).performClick();
        Activity renren = follow(hub);
        // An account of "renren" is refused with the platform_wrong toast, checked right after the
        // click without waiting. Only then are working credentials typed.
        type(renren, R.id.account, "renren");
        renren.findViewById(R.id.rightBtn).performClick();
        assertEquals(renren.getString(R.string.platform_wrong), ShadowToast.getTextOfLatestToast());
        type(renren, R.id.account, "4343");
        type(renren, R.id.password, "rr-token");
        renren.findViewById(R.id.rightBtn).performClick();
        Activity binding = follow(renren);
        assertTrue(binding instanceof PhoneBindingActivity);
        // A first Renren login lands on phone binding with AppState.userId "3", not the seeded
        // owner's id. The same 3 is passed as the third argument of loginByAuthcode at the end.
        assertEquals("3", AppState.userId);
        type(binding, R.id.phoneNum_editer, "13900000002");
        binding.findViewById(R.id.get_authCode_btn).performClick();
        // ProgressDialog is itself an AlertDialog subclass, so the wait skips it; otherwise the
        // progress shown during the request would be taken for the confirmation.
        waitUntil("the confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the code", () -> server.state.verificationCode("13900000002") != null);
        waitUntil("the countdown", () -> ((PhoneBindingActivity) binding).countdownThread != null);
        // The countdown thread is kept to prove that a wrong code does not restart the countdown:
        // the same instance must still be there after the failure.
        Thread countdown = ((PhoneBindingActivity) binding).countdownThread;
        type(binding, R.id.authCode_editer, "x");
        binding.findViewById(R.id.rightBtn).performClick();
        waitUntil("the wrong code toast", () -> binding.getString(R.string.wrong_authcode).equals(ShadowToast.getTextOfLatestToast()));
        assertSame(countdown, ((PhoneBindingActivity) binding).countdownThread);
        // The code is read back from the server state, so the test does not depend on how codes
        // are made.
        type(binding, R.id.authCode_editer, server.state.verificationCode("13900000002"));
        binding.findViewById(R.id.rightBtn).performClick();
        waitUntil("the login", binding::isFinishing);
        // After the right code the session switches to the existing phone owner. The final call
        // confirms that the Renren credentials now log in as that owner.
        assertEquals("" + owner, AppState.userId);
        waitUntil("the Renren screen to close", renren::isFinishing);
        assertEquals(owner, UserApi.loginByAuthcode(app, "4343", 3, "rr-token", "", "0").getObject().getUserId());
    }

    /** B10, B12 (from sign-up), B13: a first QQ login binds an e-mail, picks interests and loves the groups offered. */
    @Test
    public void firstQqLoginBindsEmailChoosesInterestsAndLovesGroups() {
        // A creator with one group is seeded so that the group-recommendation step has a group to
        // offer and love.
        int creator = server.state.addUser("13900000003", "secret", "Cid");
        server.state.addGroup(creator, "Songs", "Music", 0);
        LoginActivity hub = open(LoginActivity.class, new Intent());
        hub.findViewById(R.id.qq_btn).performClick();
        Activity qq = follow(hub);
        // The QQ activity opens a page of its own. Typing into text1 and pressing button1 acts as
        // the user signing in there, after which the binding screen is started from the QQ
        // activity, not from that page.
        Activity page = follow(qq);
        type(page, android.R.id.text1, "dee");
        page.findViewById(android.R.id.button1).performClick();
        Activity binding = follow(qq);
        // The open id that the QQ login leaves in AppState.userAccount is kept to look the account
        // up on the server afterwards.
        String openId = AppState.userAccount;
        waitUntil("the QQ nickname", () -> "dee".equals(((TextView) binding.findViewById(R.id.name)).getText().toString()));
        // A value that is not an e-mail address is refused with the email_empty toast, so despite
        // its id this field takes the e-mail here.
        type(binding, R.id.phoneNum_editer, "dee");
        binding.findViewById(R.id.rightBtn).performClick();
        assertEquals(binding.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        type(binding, R.id.phoneNum_editer, "dee@example.com");
        binding.findViewById(R.id.rightBtn).performClick();
        SelectMyInterestActivity interests = (SelectMyInterestActivity) follow(binding);
        assertEquals("dee@example.com", UserApi.loginByAuthcode(app, openId, 1, "", "", "").getObject().getEmail());
        // Tags arrive asynchronously, so the test waits for exactly one page in scrollLayout
        // before touching a row.
        waitUntil("the tags", () -> interests.scrollLayout.getChildCount() == 1);
        ViewGroup page1 = (ViewGroup) interests.scrollLayout.getChildAt(0);
        // Toggling the tag at index 1 is checked at the end as getIsCheck "yes" on item 1 of the
        // server's interest list. The row order on screen must therefore match the server's list
        // order.
        page1.getChildAt(1).findViewById(R.id.tag_selected_iv).performClick();
        interests.findViewById(R.id.rightBtn).performClick();
        Activity groups = follow(interests);
        groups.findViewById(R.id.rightBtn).performClick();
        // Confirming the groups ends the login chain: both the QQ activity and the groups screen
        // finish, and the seeded group is then among the user's loved groups.
        waitUntil("the login to end", qq::isFinishing);
        assertTrue(groups.isFinishing());
        assertEquals("yes", TagApi.loadAllSimpleInterest(app).getList().get(1).getIsCheck());
        assertEquals("Songs", GroupApi.getUserLoveGroupList(app, 0).getList().get(0).getGroupName());
    }

    /** B12 from the interest tab: a changed choice is saved and the screen closes. */
    @Test
    public void interestsAreChangedFromTheInterestTab() {
        loginAs("13900000004", "Eve");
        // The currentTab extra of 1 opens the tabs on the interest tab. The tab's own activity
        // comes from the LocalActivityManager because its views live there, not in
        // MainTabActivity.
        MainTabActivity tabs = open(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("currentTab", 1));
        Activity tab = tabs.getLocalActivityManager().getCurrentActivity();
        tab.findViewById(R.id.my_interest_btn).performClick();
        SelectMyInterestActivity interests = (SelectMyInterestActivity) follow(tab);
        waitUntil("the tags", () -> interests.scrollLayout.getChildCount() == 1);
        ViewGroup page1 = (ViewGroup) interests.scrollLayout.getChildAt(0);
        // Index 2 here, unlike index 1 in the QQ test, so the saved choice is read at item 2 of
        // the server list.
        page1.getChildAt(2).findViewById(R.id.tag_selected_iv).performClick();
        interests.findViewById(R.id.rightBtn).performClick();
        waitUntil("the saved interests", interests::isFinishing);
        assertEquals("yes", TagApi.loadAllSimpleInterest(app).getList().get(2).getIsCheck());
    }

    /** B14: inviting members without a bound phone binds one first, then the invite screen opens. */
    @Test
    public void phoneIsBoundBeforeInvitingMembers() {
        // A null phone number seeds a user without a bound phone, which is what makes inviting ask
        // for a binding first.
        int me = server.state.addUser(null, "secret", "Fay");
        User user = new User();
        user.setUserId(me);
        user.setNickName("Fay");
        // Saving the login directly sets up the session for this user without going through a
        // login screen.
        LoginHelper.saveLoginUser(app, user, 3, "4444", "", "");
        int group = server.state.addGroup(me, "Mine", "Fun", 0);
        Activity members = open(MembersManagementActivity.class, new Intent().putExtra("groupId", group));
        members.findViewById(R.id.rightBtn).performClick();
        // The positive button on the prompt leads to the phone update screen. A wrong code there
        // gives binding_phone_fail before the right one is tried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity update = follow(members);
        type(update, R.id.phone_number_et, "13900000005");
        update.findViewById(R.id.get_authCode_btn).performClick();
        waitUntil("the code", () -> server.state.verificationCode("13900000005") != null);
        type(update, R.id.authcode_et, "x");
        update.findViewById(R.id.send_btn).performClick();
        waitUntil("the failure toast", () -> update.getString(R.string.binding_phone_fail).equals(ShadowToast.getTextOfLatestToast()));
        type(update, R.id.authcode_et, server.state.verificationCode("13900000005"));
        update.findViewById(R.id.send_btn).performClick();
        assertTrue(follow(update) instanceof PrivateLetterInviteActivity);
        // The server now accepts the new phone with the old password, which shows the binding
        // reached the account.
        assertEquals(200, UserApi.localLogin(app, "13900000005", "secret").getResult());
    }

    /** B15: settings, bind Sina for sharing; the settings screen then shows it bound. */
    @Test
    public void sinaIsBoundFromSettings() {
        loginAs("13900000006", "Gus");
        Activity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.sina_binding).performClick();
        Activity sina = follow(settings);
        sina.findViewById(R.id.sian_weibo_login).performClick();
        assertEquals(sina.getString(R.string.sina_account_empty), ShadowToast.getTextOfLatestToast());
        type(sina, R.id.sina_account_editer, "gus@example.com");
        type(sina, R.id.sina_password_editer, "weibo1");
        sina.findViewById(R.id.sian_weibo_login).performClick();
        waitUntil("the binding", sina::isFinishing);
        // Settings started the Sina screen for a result, and Robolectric does not deliver that
        // result by itself. It is passed back by hand so that settings can relabel the binding
        // entry.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(sina).getResultCode(), shadowOf(sina).getResultIntent());
        assertEquals(settings.getString(R.string.be_binding_platform),
                ((TextView) settings.findViewById(R.id.sina_binding)).getText().toString());
        // The server's share state for Sina must read 1 once the binding is done.
        assertEquals(1, ShareApi.getShareState(app).getObject().getSina());
    }

    /**
     * Fills a field with setText on the EditText found by id. It throws ClassCastException if the
     * id names some other kind of view.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
