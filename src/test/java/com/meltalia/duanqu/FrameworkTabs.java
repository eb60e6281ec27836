/*
 * Robolectric shadows that swap Robolectric's tab handling for the framework's own. Host, Spec and
 * Activity declare no implementation methods, so the framework's code for those classes runs as it
 * is. Children takes over LocalActivityManager. It keeps one ActivityController per tab id, a
 * lifecycle state per controller, the current tab and the parent's state. startActivity creates or
 * reuses a tab's controller, and the dispatch methods carry the parent's resume, pause, stop and
 * destroy down to the tabs. move is the single place that steps a controller between states.
 */
package com.meltalia.duanqu;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets Android's own TabActivity, TabHost and TabSpec run (registered in robolectric.properties):
 * Robolectric's shadows of them hand out a TabHost outside the layout, put the tab indicators on
 * the TabHost instead of its TabWidget, and start no tab activity. The tab activities that
 * LocalActivityManager starts through the device's ActivityThread are run here by Robolectric's
 * ActivityController, following the parent's lifecycle as in single-activity mode.
 */
public final class FrameworkTabs {

    private FrameworkTabs() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }

    /** Child states: never started, stopped, started (paused), resumed. */
    private static final int CREATED = 0, STOPPED = 1, STARTED = 2, RESUMED = 3;

    @Implements(LocalActivityManager.class)
    public static class Children {
        /**
         * Controllers are reused by tab id, and states are looked up by controller. startActivity
         * enters each new controller in both maps together, because move unboxes its state and
         * needs the entry.
         */
        private final Map<String, ActivityController<?>> controllers = new HashMap<>();
        private final Map<ActivityController<?>, Integer> states = new HashMap<>();
        private ActivityController<?> current;
        /**
         * The state that new and current tabs are brought to. It starts at CREATED, so a tab
         * started before the parent resumes is only created.
         */
        private int parentState = CREATED;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            ActivityController<?> c = controllers.get(id);
            if (c == null) {
                c = Robolectric.buildActivity(activityClass(intent), intent).create();
                controllers.put(id, c);
                states.put(c, CREATED);
            }
            // Switching tabs pauses the previous tab only if it was resumed, and leaves it started
            // rather than stopped.
            if (current != null && current != c && states.get(current) == RESUMED) {
                move(current, STARTED);
            }
            current = c;
            // The new tab follows the parent. For example, with the parent resumed, a new tab goes
            // from CREATED to RESUMED through start, postCreate and resume, while a stopped tab
            // seen before goes through restart, then resume.
            move(c, parentState);
            return c.get().getWindow();
        }

        @Implementation
        protected void dispatchResume() {
            parentState = RESUMED;
            if (current != null) {
                move(current, RESUMED);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            parentState = STARTED;
            if (current != null && states.get(current) == RESUMED) {
                move(current, STARTED);
            }
        }

        @Implementation
        protected void dispatchStop() {
            parentState = STOPPED;
            // Every tab is stopped, not only the current one; a tab still CREATED stays CREATED,
            // since move never starts a tab for a STOPPED target.
            for (ActivityController<?> c : controllers.values()) {
                move(c, STOPPED);
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Stopping first takes each tab through pause and stop before destroy. Once
            // controllers is cleared and current is null, getActivity and getCurrentActivity
            // return null.
            dispatchStop();
            for (ActivityController<?> c : controllers.values()) {
                c.destroy();
            }
            controllers.clear();
            current = null;
        }

        @Implementation
        protected android.app.Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected android.app.Activity getActivity(String id) {
            ActivityController<?> c = controllers.get(id);
            return c == null ? null : c.get();
        }

        /**
         * Steps run in lifecycle order: start or restart when leaving CREATED or STOPPED for
         * STARTED or RESUMED, then resume or pause, then stop. RESUMED to STOPPED runs pause then
         * stop, STOPPED to STARTED runs restart alone, and a move to the same state calls nothing.
         */
        private void move(ActivityController<?> c, int target) {
            int state = states.get(c);
            if (target > STOPPED && state == CREATED) {
                c.start().postCreate(null);
            } else if (target > STOPPED && state == STOPPED) {
                c.restart();
            }
            if (target == RESUMED && state != RESUMED) {
                c.resume();
            } else if (target < RESUMED && state == RESUMED) {
                c.pause();
            }
            if (target == STOPPED && state > STOPPED) {
                c.stop();
            }
            // A controller that was never started and is asked to stop stays CREATED, so a later
            // start still runs start and postCreate rather than restart.
            states.put(c, state == CREATED && target == STOPPED ? CREATED : target);
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends android.app.Activity> activityClass(Intent intent) {
            try {
                // The intent must name its component explicitly. Its class name is loaded by
                // reflection, and a class that cannot be found becomes an IllegalStateException.
                return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
