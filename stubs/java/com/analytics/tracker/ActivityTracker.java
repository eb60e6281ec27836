// Stand-in for an analytics SDK (session and event tracking): records nothing.
package com.analytics.tracker;

import android.content.Context;

public class ActivityTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackResume(Context context) {
    }

    public static void trackPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void trackEvent(Context context, String eventId) {
    }
}
