// Stand-in for the Tencent QQ SDK's open id answer.
package com.tencent.tauth.a;

public class a_2 {

    private final String openId;

    public a_2(String openId) {
        this.openId = openId;
    }

    public String a() {
        return openId;
    }
}
