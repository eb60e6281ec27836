// Stand-in for an analytics SDK (session and event tracking): records nothing. b = page resumed, a = page paused or event.
package com.a.a;

import android.content.Context;

public class a_2 {

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    public static void a(Context context, String eventId) {
    }
}
