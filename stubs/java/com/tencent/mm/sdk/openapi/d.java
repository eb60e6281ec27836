// Stand-in for the WeChat SDK's API. No WeChat app is on this device unless `installed` is set;
// what is sent to WeChat while it is installed is kept in lastRequest / lastResponse.
// handleIntent reads an intent from WeChat by its extras: "wx_errcode" (int) makes a BaseResp for
// onResp; otherwise "wx_type" (int; 3 = WeChat asks for a message, with "wx_transaction") makes a
// request for onReq.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

public class d implements IWXAPI {

    static final String TRANSACTION = "wx_transaction";

    /** Whether WeChat is installed; false, as on a device without it. */
    public static volatile boolean installed;
    /** The last request sent to WeChat (a g.a_2). */
    public static volatile BaseReq lastRequest;
    /** The last response sent to WeChat (a c_2.b_2). */
    public static volatile BaseResp lastResponse;

    final String appId;

    d(String appId) {
        this.appId = appId;
    }

    /** Registers the app with WeChat. */
    public boolean a(String appId) {
        return registerApp(appId);
    }

    @Override
    public boolean registerApp(String appId) {
        return installed;
    }

    /** Unregisters the app. */
    public void a() {
    }

    /** Whether WeChat is installed. */
    public boolean b() {
        return installed;
    }

    /** Sends a request to WeChat. */
    public boolean a(BaseReq req) {
        if (!installed) {
            return false;
        }
        lastRequest = req;
        return true;
    }

    /** Answers a request from WeChat. */
    public boolean a(BaseResp resp) {
        if (!installed) {
            return false;
        }
        lastResponse = resp;
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        if (extras.containsKey("wx_errcode")) {
            BaseResp resp = new BaseResp();
            resp.errCode = extras.getInt("wx_errcode");
            handler.onResp(resp);
            return true;
        }
        if (extras.containsKey("wx_type")) {
            int type = extras.getInt("wx_type");
            handler.onReq(type == 3 ? new c_2.a_2(extras) : new BaseReq(type));
            return true;
        }
        return false;
    }
}
