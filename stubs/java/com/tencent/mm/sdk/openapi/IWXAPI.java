// Stand-in for the WeChat SDK's API interface; d implements it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean registerApp(String appId);
}
