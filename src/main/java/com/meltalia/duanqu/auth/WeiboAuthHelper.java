/*
 * Wraps Weibo SDK calls: the constructor builds an SDK object from an app key, secret and OAuth
 * URL, authorize forwards credentials and a listener, and requestUserInfo sends a request built
 * from an access token.
 */
package com.meltalia.duanqu.auth;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.net.c_2;

/**
 * 新浪微博 SDK 调用封装
 */
public final class WeiboAuthHelper {

    private b_2 weiboSdk;

    public WeiboAuthHelper() {
        weiboSdk = b_2.a(
                "YOUR_WEIBO_APP_KEY",
                "YOUR_WEIBO_APP_SECRET",
                "https://api.weibo.com/oauth2/default.html");
    }

    public final void authorize(String screenName, String password, c_2 listener) {
        b_2.a(screenName, password, listener);
    }

    public static void requestUserInfo(a_2 accessToken, c_2 listener) {

        com.weibo.sdk.android.a.a_2 infoRequest = new com.weibo.sdk.android.a.a_2(accessToken);

        infoRequest.a(accessToken.c(), listener);
    }

}
