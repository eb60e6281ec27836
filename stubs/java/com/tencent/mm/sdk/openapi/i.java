// Stand-in for the WeChat SDK's API factory (second name).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class i {

    public static d a(Context context, String appId) {
        return new d(appId);
    }

    public static d b(Context context, String appId) {
        return new d(appId);
    }
}
