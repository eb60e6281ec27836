// Stand-in for the Sina Weibo SDK's request listener, which the app implements: a(String) gets the
// JSON reply, a(c_2) the error.
package com.weibo.sdk.android.net;

public interface c_2 {

    void a(String response);

    void a(com.weibo.sdk.android.c_2 e);
}
