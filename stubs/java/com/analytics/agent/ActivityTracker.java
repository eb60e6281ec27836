// Stand-in for an analytics SDK (session and event tracking): records nothing.
package com.analytics.agent;

import android.content.Context;

/**
 * Each static method ignores its context and event id and returns at once.
 */
public class ActivityTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackCreate(Context context) {
    }

    public static void trackResume(Context context) {
    }

    public static void trackPause(Context context) {
    }

    public static void activityResumed(Context context) {
    }

    public static void activityPaused(Context context) {
    }

    public static void pageResumed(Context context) {
    }

    public static void pagePaused(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void trackEvent(Context context, String eventId) {
    }
}
