// Stand-in for an analytics SDK (session and event tracking): records nothing.
package com.analytics.tracking;

import android.content.Context;

/**
 * Each static method ignores its arguments and returns immediately.
 */
public class ActivityTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackPageResume(Context context) {
    }

    public static void trackPagePause(Context context) {
    }

    public static void onActivityResume(Context context) {
    }

    public static void onActivityPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void trackEvent(Context context, String eventId) {
    }
}
