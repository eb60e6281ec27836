// Stand-in for an analytics SDK (session and event tracking): records nothing.
package com.analytics.session;

import android.content.Context;

public class ActivityTracker {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
