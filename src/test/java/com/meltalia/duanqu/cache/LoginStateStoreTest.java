/*
 * Saves a login through LoginHelper, reads it back through a new LoginStateStore, and follows the
 * static AppState fields through clear and refresh.
 */
package com.meltalia.duanqu.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.util.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login saved by LoginHelper is what a later LoginStateStore and AppState read; logout forgets it. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateStoreTest {

    @Test
    public void savedLoginSurvivesANewStoreUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId(42);
        user.setMobile("13800000000");
        LoginHelper.saveLoginUser(context, user, 4, "acct-42", null, null);

        LoginStateStore store = new LoginStateStore(context);
        assertTrue(store.isLoggedIn());
        assertEquals(42, store.getUserId());
        assertEquals("acct-42", store.getUserAccount());
        assertEquals("13800000000", store.getBoundPhone());
        store.clear();
        store.close();
        // clear has run, yet AppState still holds the saved user; it changes to guest values only
        // after refresh on the logged-out store below.
        assertEquals("42", AppState.userId);
        assertEquals(42, AppState.settingValue);

        store = new LoginStateStore(context);
        assertFalse(store.isLoggedIn());
        store.refresh();
        store.close();
        assertEquals("guest", AppState.userId);
        assertEquals("guest", AppState.userAccount);
        assertEquals(0, AppState.settingValue);
    }
}
