// Stand-in for the WeChat SDK's "send a message to WeChat" request: a = transaction, b = message.
package com.tencent.mm.sdk.openapi;

public class g {

    public static class a_2 extends BaseReq {

        public String a;
        public WXMediaMessage b;

        public a_2() {
            super(2);
        }
    }
}
