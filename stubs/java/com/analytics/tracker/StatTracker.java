// Stand-in for an analytics SDK (session and event tracking): records nothing.
package com.analytics.tracker;

import android.content.Context;

public class StatTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
