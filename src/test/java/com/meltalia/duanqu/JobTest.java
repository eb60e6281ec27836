package com.meltalia.duanqu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: one backend stand-in per test JVM (stubs/server), the app's server
 * setting pointed at it, a fresh server state and a logged-out app before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static BackendServer server;

    static {
        try {
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("duanqu.server", server.baseUrl());
    }

    protected Application app;

    @Before
    public void freshAppAndServer() {
        app = RuntimeEnvironment.getApplication();
        // Each Robolectric sandbox (another runner or @Config) loads this class anew with its own server.
        System.setProperty("duanqu.server", server.baseUrl());
        server.state.reset();
        ActivityStack.clearStack();
        LoginActivity.setSharedCallback(null);
        AppState.appFilesDir = app.getFilesDir().getAbsolutePath();
        FileStorage.initBaseDir();
        AppState.loadSettings(app);
        AppState.saveDeviceInfo(app);
    }

    /** Lets the tasks that a test started report in its own app, not in the next test's. */
    @After
    public void finishTasks() {
        waitForTasks();
    }

    /** A user the server knows (mobile, password "secret"), logged in on the app as after a phone login. */
    protected int loginAs(String mobile, String nickName) {
        int id = server.state.addUser(mobile, "secret", nickName);
        logIn(id, mobile, nickName);
        return id;
    }

    /** Logs the app in as a user the server already knows (switching from whoever was logged in). */
    protected void logIn(int id, String mobile, String nickName) {
        User user = new User();
        user.setUserId(id);
        user.setNickName(nickName);
        user.setMobile(mobile);
        LoginHelper.saveLoginUser(app, user, 4, mobile, "", "");
    }

    /** Runs the main looper until the AsyncTasks started so far (they run one after another) have ended and reported. */
    protected static void waitForTasks() {
        boolean[] done = {false};
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                done[0] = true;
            }
        }.execute();
        waitUntil("the background tasks started so far", () -> done[0]);
    }

    /** Runs the main looper until the condition holds (background threads and the server work meanwhile). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The row of the list's item at this position (after its headers), laid out as on a screen. */
    protected static View row(ListView list, int position) {
        waitUntil("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 8000);
            return items(list) > position;
        });
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    protected static int items(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Starts and resumes an activity of the app with the intent, as the system would. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity of one of the main tabs (4 = "my" page), opened as the app's main screen opens it. */
    protected Activity tab(int index) {
        MainTabActivity tabs = open(MainTabActivity.class, new Intent().putExtra("currentTab", index));
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** Opens the activity that the given one started last (waiting for it to be started). */
    protected Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(classOf(next[0]), next[0]);
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> classOf(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
