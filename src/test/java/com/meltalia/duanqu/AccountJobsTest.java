/*
 * Robolectric tests of the account screens run against the seeded test server: the login hub,
 * phone login and registration, password reset and change, and the Sina and QQ sign-ins. Tests
 * click real views and fill EditTexts with type. They use waitUntil for results that come back off
 * the main thread, then check AppState, finished activities and the server through UserApi.
 * Private helpers chain the common paths: the hub to the phone login screen, and the Sina and QQ
 * sign-ins. waitingAction installs a shared LoginActivity callback that records when a login lets
 * a waiting action go on.
 */
package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.fans.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs B1-B8: the login hub, phone and e-mail accounts, passwords, Sina and QQ sign-in. */
public class AccountJobsTest extends JobTest {

    /** B1: tab 4 logged out opens the login hub; after a phone login the tab change goes on. */
    @Test
    public void tabWaitsForLoginThenOpens() {
        server.state.addUser("13800000001", "secret", "Ann");
        MainTabActivity tabs = open(MainTabActivity.class, new Intent());
        // Tab index 4 needs a login, so the click opens the hub instead of switching. The switch
        // to tab 4 is only awaited after the login.
        tabs.getTabWidget().getChildAt(4).performClick();
        Activity hub = follow(tabs);
        assertTrue(hub instanceof LoginActivity);
        hub.findViewById(R.id.duanqu_btn).performClick();
        Activity login = follow(hub);
        logIn(login, "13800000001", "secret");
        // The test waits on the tab index and then checks the current child activity, which shows
        // the pending tab change was carried out and not just the login screens closing.
        waitUntil("the tab to switch", () -> tabs.getTabHost().getCurrentTab() == 4);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof PersonalListActivity);
        assertTrue(login.isFinishing());
        assertTrue(hub.isFinishing());
        assertEquals("13800000001", AppState.userAccount);
    }

    /** B2: a wrong password is refused; an unknown phone offers registration. */
    @Test
    public void phoneLoginRefusesWrongPasswordAndOffersRegistration() {
        server.state.addUser("13800000001", "secret", "Ann");
        Activity login = phoneLoginScreen();
        logIn(login, "13800000001", "wrong1");
        waitUntil("the wrong password toast", () -> login.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        // A phone unknown to the server gets a dialog instead of a toast. Its negative button
        // leads to registration, and no login happens, so the account stays "guest".
        logIn(login, "13800000002", "secret");
        waitUntil("the register offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(follow(login) instanceof DuanquRegisterActivity);
        assertEquals("guest", AppState.userAccount);
    }

    /** B3: a phone account with the SMS code, a nickname and the avatar taken with the camera. */
    @Test
    public void registerWithPhoneCodeAndAvatar() {
        Activity register = open(DuanquRegisterActivity.class, new Intent());
        // The letter o in place of a digit makes the number invalid. After the tasks drain, the
        // button must still be clickable, which shows no countdown started.
        type(register, R.id.phoneNum_editer, "1380000000o");
        register.findViewById(R.id.get_authCode_btn).performClick();
        waitForTasks();
        assertTrue(register.findViewById(R.id.get_authCode_btn).isClickable());
        type(register, R.id.phoneNum_editer, "13800000003");
        register.findViewById(R.id.get_authCode_btn).performClick();
        waitUntil("the SMS code", () -> server.state.verificationCode("13800000003") != null);
        type(register, R.id.verify_editer, server.state.verificationCode("13800000003"));
        type(register, R.id.password_editer, "secret");
        type(register, R.id.nickname_editer, "Bobby");
        register.findViewById(R.id.add_head_btn).performClick();
        // Item 0 of the avatar chooser starts the camera for a result. The test answers with a 40
        // by 30 bitmap in the "data" extra, the way a camera thumbnail comes back.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        register.findViewById(R.id.rightBtn).performClick();
        waitUntil("the new account to log in", register::isFinishing);
        assertEquals("13800000003", AppState.userAccount);
        // The store is opened only to read the avatar path and is closed right after.
        LoginStateStore store = new LoginStateStore(app);
        String head = store.getAvatarPath();
        store.close();
        // The uploaded file is looked up on the server by the last path segment of the stored
        // avatar path.
        byte[] avatar = server.state.file(head.substring(head.lastIndexOf('/') + 1));
        // 0xFF 0xD8 is the JPEG start marker, so the bitmap was uploaded as JPEG. For example,
        // bytes FF and D8 give 0xFF00 | 0xD8 = 0xFFD8. The & 0xFF masks undo Java's sign extension
        // of bytes; without them 0xFF would become -1.
        assertEquals(0xFFD8, (avatar[0] & 0xFF) << 8 | avatar[1] & 0xFF);
    }

    /** B4: an e-mail account from the login hub, then the interests to choose. */
    @Test
    public void registerWithEmailThenChooseInterests() {
        LoginActivity hub = open(LoginActivity.class, new Intent());
        hub.findViewById(R.id.reg_btn).performClick();
        Activity register = follow(hub);
        type(register, R.id.email_accounts_editer, "cat@example.com");
        type(register, R.id.password_editer, "secret");
        type(register, R.id.nickname_editer, "Cat");
        register.findViewById(R.id.rightBtn).performClick();
        // peekNextStartedActivity does not consume the intent, so the following
        // getNextStartedActivity still returns it.
        waitUntil("the interests screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent interests = shadowOf(register).getNextStartedActivity();
        assertEquals(SelectMyInterestActivity.class.getName(), interests.getComponent().getClassName());
        // The interests screen is started with type 2 and a returnTagListInfo extra after e-mail
        // registration.
        assertEquals(2, interests.getIntExtra("type", 0));
        assertNotNull(interests.getSerializableExtra("returnTagListInfo"));
        // The register screen and the hub have both finished once the interests screen is started.
        assertTrue(register.isFinishing() && hub.isFinishing());
        assertEquals("cat@example.com", AppState.userAccount);
    }

    /** B5: the code sent to the phone, checked, then a new password that logs the user in. */
    @Test
    public void forgottenPasswordIsResetByCode() {
        int id = server.state.addUser("13800000004", "secret", "Dan");
        Activity login = phoneLoginScreen();
        login.findViewById(R.id.forget_password_btn).performClick();
        Activity forgot = follow(login);
        type(forgot, R.id.phoneNum_editer, "13800000004");
        forgot.findViewById(R.id.get_authCode_btn).performClick();
        waitUntil("the code", () -> server.state.verificationCode("13800000004") != null);
        // Prefixing x gives a code that cannot match, so the code_error toast must show and the
        // step must not advance.
        type(forgot, R.id.authCode_editer, "x" + server.state.verificationCode("13800000004"));
        forgot.findViewById(R.id.rightBtn).performClick();
        waitUntil("the wrong code toast", () -> forgot.getString(R.string.code_error).equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, R.id.authCode_editer, server.state.verificationCode("13800000004"));
        forgot.findViewById(R.id.rightBtn).performClick();
        waitUntil("the password step", () -> forgot.findViewById(R.id.finishLayout4).getVisibility() == View.VISIBLE);
        // Back on the password step returns to the code step instead of closing the screen. The
        // code step is then run again with a newly requested code.
        forgot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forgot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!forgot.isFinishing() && forgot.findViewById(R.id.nextLayout3).getVisibility() == View.VISIBLE);
        forgot.findViewById(R.id.get_authCode_btn).performClick();
        waitUntil("a new code", () -> server.state.verificationCode("13800000004") != null);
        type(forgot, R.id.authCode_editer, server.state.verificationCode("13800000004"));
        forgot.findViewById(R.id.rightBtn).performClick();
        waitUntil("the password step again", () -> forgot.findViewById(R.id.finishLayout4).getVisibility() == View.VISIBLE);
        type(forgot, R.id.phonepass_editer, "newsecret");
        forgot.findViewById(R.id.rightBtn).performClick();
        waitUntil("the login", forgot::isFinishing);
        // The reset ends logged in as the seeded user, and the new password now works on the
        // server.
        assertEquals("" + id, AppState.userId);
        assertEquals(200, UserApi.localLogin(app, "13800000004", "newsecret").getResult());
    }

    /** B6: settings, change password; a wrong old password is refused first. */
    @Test
    public void passwordIsChangedFromSettings() {
        loginAs("13800000005", "Eve");
        Activity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.change_password).performClick();
        Activity change = follow(settings);
        // The new password is already filled when the wrong old one is tried, so only the old
        // password decides the refusal.
        type(change, R.id.password_editer, "wrong1");
        type(change, R.id.new_pass_editer, "better1");
        change.findViewById(R.id.change_confirm_btn).performClick();
        waitUntil("the wrong password toast", () -> change.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.password_editer, "secret");
        change.findViewById(R.id.change_confirm_btn).performClick();
        waitUntil("the change", change::isFinishing);
        assertEquals(200, UserApi.localLogin(app, "13800000005", "better1").getResult());
    }

    /** B7: a first Sina sign-in goes on to binding; once the account is known, it logs in and the waiting action goes on. */
    @Test
    public void sinaLoginBindsFirstThenLogsIn() {
        // A first Sina login with no linked account ends on e-mail binding with AppState.userId
        // "2", the same 2 later passed to addLogin.
        Activity binding = follow(sinaLogin("fay@example.com"));
        assertTrue(binding instanceof EmailBindingActivity);
        assertEquals("2", AppState.userId);
        int id = server.state.addUser("13800000006", "secret", "Fay");
        // Linking the account left in AppState.userAccount to a seeded user makes the second
        // sign-in a known account.
        server.state.addLogin(id, 2, AppState.userAccount);
        // The shared callback is set before the second sign-in, so its onConfirm can only come
        // from that login.
        AtomicBoolean resumed = waitingAction();
        Activity sina = sinaLogin("fay@example.com");
        waitUntil("the waiting action", resumed::get);
        assertTrue(sina.isFinishing());
        assertEquals("" + id, AppState.userId);
    }

    /** B8: a first QQ sign-in goes through the QQ page to e-mail binding; once known, the hub it returns to runs the waiting action. */
    @Test
    public void qqLoginBindsFirstThenLogsIn() {
        // A fresh hub built by Robolectric.buildActivity serves the first run. The binding screen
        // it reaches carries type 1 and the QQ openid as extras.
        Activity binding = follow(qqLogin(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        assertTrue(binding instanceof EmailBindingActivity);
        assertEquals(1, binding.getIntent().getIntExtra("type", 0));
        int id = server.state.addUser("13800000007", "secret", "Gus");
        server.state.addLogin(id, 1, binding.getIntent().getStringExtra("openid"));
        AtomicBoolean resumed = waitingAction();
        // The controller is kept so the hub can be paused and resumed the way it comes back to the
        // front after the QQ screen closes. The waiting action is only awaited after that.
        ActivityController<LoginActivity> hub = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity qq = qqLogin(hub.get());
        waitUntil("the QQ screen to close", qq::isFinishing);
        hub.pause().resume();
        waitUntil("the waiting action", resumed::get);
        assertEquals("" + id, AppState.userId);
    }

    /**
     * Runs the QQ sign-in from the given hub: opens the QQ activity and the page it starts, enters
     * a name and confirms. It returns the QQ activity, from which the later screens are followed.
     */
    private Activity qqLogin(LoginActivity hub) {
        hub.findViewById(R.id.qq_btn).performClick();
        Activity qq = follow(hub);
        Activity page = follow(qq);
        type(page, android.R.id.text1, "gus");
        page.findViewById(android.R.id.button1).performClick();
        return qq;
    }

    /**
     * Registers a shared login callback and returns a flag that onConfirm sets; onCancel does
     * nothing. The flag is an AtomicBoolean so that waitUntil sees the value once it is set.
     */
    private static AtomicBoolean waitingAction() {
        AtomicBoolean done = new AtomicBoolean();
        LoginActivity.setSharedCallback(new ActionListener() {
            public void onConfirm() {
                done.set(true);
            }

            public void onCancel() {
            }
        });
        return done;
    }

    /**
     * Opens a new hub, goes to the Sina screen, fills the given account with a fixed password and
     * taps login. It returns the Sina screen without waiting for the outcome.
     */
    private Activity sinaLogin(String account) {
        LoginActivity hub = open(LoginActivity.class, new Intent());
        hub.findViewById(R.id.sina_btn).performClick();
        Activity sina = follow(hub);
        type(sina, R.id.sina_account_editer, account);
        type(sina, R.id.sina_password_editer, "weibo1");
        sina.findViewById(R.id.sian_weibo_login).performClick();
        return sina;
    }

    private Activity phoneLoginScreen() {
        LoginActivity hub = open(LoginActivity.class, new Intent());
        hub.findViewById(R.id.duanqu_btn).performClick();
        return follow(hub);
    }

    /**
     * Fills phone and password and taps login without waiting, so callers wait for the toast,
     * dialog or finish they expect.
     */
    private static void logIn(Activity login, String mobile, String password) {
        type(login, R.id.phoneNum_editer, mobile);
        type(login, R.id.password_editer, password);
        login.findViewById(R.id.quanqu_login_btn).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
