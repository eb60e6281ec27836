// Stand-in for the WeChat SDK's "WeChat asks the app for a message" exchange: a_2 is the request
// (read back from its bundle, a = transaction), b_2 the app's answer (c = transaction, d = message).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class c_2 {

    public static class a_2 extends BaseReq {

        public String a;

        public a_2(Bundle bundle) {
            super(3);
            a = bundle == null ? null : bundle.getString(d.TRANSACTION);
        }
    }

    public static class b_2 extends BaseResp {

        public String c;
        public WXMediaMessage d;
    }
}
