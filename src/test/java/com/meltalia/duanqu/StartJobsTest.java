package com.meltalia.duanqu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AppPrefs;
import com.meltalia.duanqu.cache.NewestIdCache;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.view.MyScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs A: start, version check, intro, upgrade, main tabs, exit. */
@RunWith(StartJobsTest.ExitReturns.class)
public class StartJobsTest extends JobTest {

    /**
     * Runs the app's classes with System.exit turned into a call that returns (the test JVM goes
     * on), so that a test sees what the app did before quitting.
     */
    public static class ExitReturns extends RobolectricTestRunner {
        public ExitReturns(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Builds on the parent's configuration instead of replacing it; calls to System.exit are
         * only rewritten inside classes of the instrumented app package.
         */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.meltalia.duanqu")
                    .addInterceptedMethod(new MethodRef("java/lang/System", "exit"))
                    .build();
        }
    }

    /** A finger drawn from right to left across the view, as a user turns a page. */
    static void swipeLeft(View view) {
        // All three events share the same down time; only their event times move on, by 50 and 100
        // ms.
        long t = SystemClock.uptimeMillis();
        // For a width of 480 the finger goes down at x = 432, moves to 240 and lifts at 48, a
        // 384-pixel stroke leftward along the vertical middle.
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f, to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    private Activity launch() {
        // ACTION_MAIN starts the loading screen as the launcher would.
        return open(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    private AlertDialog upgradeDialog() {
        // The dialog appears only after the asynchronous version check answers, so the test waits
        // for it to be created.
        waitUntil("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstLaunchChecksTheVersionAndOpensTheIntro() {
        // Clearing both fields first means the assertions below prove that this launch filled them
        // in.
        AppState.deviceInfo = null;
        FileStorage.baseDir = null;
        Activity loading = launch();
        assertNotNull(AppState.deviceInfo);
        assertNotNull(FileStorage.baseDir);
        assertTrue(follow(loading) instanceof SwitchViewDemoActivity);
        assertTrue(loading.isFinishing());
        // After the intro has been opened once, the first-enter flag is cleared, which is why
        // later launches skip the intro.
        assertFalse(new AppPrefs(app).isFirstEnter());
    }

    @Test
    public void offlineLaunchOpensTheMainTabsAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so it skips the version check and
        // starts the main tabs directly.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity loading = launch();
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void introPagesToTheMainTabsAndLaterStartsSkipIt() {
        SwitchViewDemoActivity intro = (SwitchViewDemoActivity) follow(launch());
        MyScrollLayout pages = intro.findViewById(R.id.ScrollLayout);
        swipeLeft(pages);
        // A single swipe turns exactly one page, from 0 to 1.
        assertEquals(1, pages.getCurrentPage());
        ViewGroup dots = intro.findViewById(R.id.llayout);
        // Tapping a dot jumps straight to that page and disables the dot for the page now shown.
        dots.getChildAt(4).performClick();
        assertEquals(4, pages.getCurrentPage());
        assertFalse(dots.getChildAt(4).isEnabled());
        swipeLeft(pages);
        // Swiping from page 4 leaves the intro for the main tabs, which makes page 4 the last
        // page.
        assertTrue(follow(intro) instanceof MainTabActivity);
        // The second launch finds the first-enter flag cleared and goes to the main tabs.
        assertTrue(follow(launch()) instanceof MainTabActivity);
    }

    @Test
    public void optionalUpgradeCanBeLeftForLater() {
        // Flag 0 marks the upgrade as optional, so the negative button reads do_it_later and the
        // intro still follows.
        server.state.setNewestVersion("2.0", 0, new byte[] {1});
        Activity loading = launch();
        AlertDialog dialog = upgradeDialog();
        assertEquals(app.getString(R.string.do_it_later), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(follow(loading) instanceof SwitchViewDemoActivity);
    }

    @Test
    public void forcedUpgradeDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        // A 120 KiB package with one nonzero byte, so the byte comparison below would fail on a
        // file that was only zero-filled or cut short.
        byte[] apk = new byte[120 * 1024];
        apk[7] = 42;
        server.state.setNewestVersion("2.0", 1, apk);
        Activity loading = launch();
        AlertDialog dialog = upgradeDialog();
        // Flag 1 forces the upgrade, and the negative button becomes exit_app instead of
        // do_it_later.
        assertEquals(app.getString(R.string.exit_app), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the service start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // Robolectric only records a started service; building it here runs the download for real.
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes the intent it returns and a second call would give null.
        waitUntil("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The mask tests only the read-grant bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The installer's content URI must read back exactly the bytes the server served.
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install[0].getData()).readAllBytes());
        // The upgrading flag is cleared once the download has finished.
        assertFalse(new AppPrefs(app).isUpgrading());

        // The notification's receiver installs only a finished download.
        Intent tap = new Intent(app, UpgradeReceiver.class).putExtra("apkname", "duanqu-2.0.apk");
        // readsize 10 of length 20 counts as unfinished, so the receiver only shows
        // notify_upgrade_nocomplete.
        new UpgradeReceiver().onReceive(app, tap.putExtra("readsize", 10L).putExtra("length", 20L));
        assertEquals(app.getString(R.string.notify_upgrade_nocomplete), ShadowToast.getTextOfLatestToast());
        // putExtra changes the same intent in place: readsize becomes 20 while length is still 20,
        // so the download counts as finished and the same package URI goes to the installer again.
        new UpgradeReceiver().onReceive(app, tap.putExtra("readsize", 20L));
        assertEquals(install[0].getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /** The badge image of the tab's indicator (MainTabIndicatorView: icon, badge, badge text). */
    private static View badge(MainTabActivity tabs, int tab) {
        ViewGroup indicator = (ViewGroup) tabs.getTabWidget().getChildAt(tab);
        // The path indicator, child 0, child 0, child 1 depends on the indicator's view nesting
        // and has to follow any change to that layout.
        return ((ViewGroup) ((ViewGroup) indicator.getChildAt(0)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void tabsOpenOnDynamicForAUserAndShowTheServersNewCounts() {
        int me = loginAs("13900000001", "Me");
        int group = server.state.addGroup(me, "Walks", "Travel", 0);
        int seen = server.state.addWordContent(me, group, "old", "seen");
        server.state.addWordContent(me, group, "new", "not seen yet");
        NewestIdCache newest = new NewestIdCache(app);
        // Saving the first content's id as the newest seen leaves exactly one newer content on the
        // server.
        newest.saveNewestId(seen);
        newest.close();
        MainTabActivity tabs = open(MainTabActivity.class, new Intent());
        // Opening the tabs starts TimerService, and it is the first service recorded.
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof DynamicActivity);
        // The server's count of new content arrives asynchronously and shows only on the find
        // tab's badge (tab 3); tab 0's badge stays GONE.
        waitUntil("the find badge", () -> badge(tabs, 3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, badge(tabs, 0).getVisibility());
    }

    @Test
    public void loggedOutUserIsAskedToLogInForDynamicAndMy() {
        MainTabActivity tabs = open(MainTabActivity.class, new Intent());
        TabHost host = tabs.getTabHost();
        // With nobody logged in, the tabs open on tab 3.
        assertEquals(3, host.getCurrentTab());
        tabs.getTabWidget().getChildAt(1).performClick();
        assertEquals(1, host.getCurrentTab());
        tabs.getTabWidget().getChildAt(4).performClick();
        // Tapping tab 4 leaves the current tab at 1 and starts LoginActivity instead.
        assertEquals(1, host.getCurrentTab());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceInATabEndsTheApp() {
        MainTabActivity tabs = open(MainTabActivity.class, new Intent());
        Activity find = tabs.getLocalActivityManager().getCurrentActivity();
        // The dynamic tab's activity is looked up by its tag to check that the second back press
        // also finishes it.
        Activity dynamic = tabs.getLocalActivityManager().getActivity("dynamic_tab");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        tabs.dispatchKeyEvent(back);
        // The first back press only shows the try_again_to_exit toast and keeps the tab's activity
        // running.
        assertEquals(app.getString(R.string.try_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        tabs.dispatchKeyEvent(back);
        // The second back press finishes the current tab's activity and the dynamic tab's
        // activity.
        assertTrue(find.isFinishing());
        assertTrue(dynamic.isFinishing());
    }
}
