// Stand-in for the Sina Weibo SDK's error type, handed to net.c_2.a(c_2) when a request fails.
package com.weibo.sdk.android;

public class c_2 extends Exception {

    public c_2(String message) {
        super(message);
    }
}
