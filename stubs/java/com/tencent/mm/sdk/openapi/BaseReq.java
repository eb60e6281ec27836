// Stand-in for the WeChat SDK's request type; getType() 2 = send a message to WeChat, 3 = WeChat
// asks the app for a message.
package com.tencent.mm.sdk.openapi;

public class BaseReq {

    private final int type;

    BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
