// Stand-in for the Tencent QQ SDK's error helper: shows the message as a toast.
package com.tencent.tauth.b;

import android.content.Context;
import android.widget.Toast;

public class h {

    public static void a(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
