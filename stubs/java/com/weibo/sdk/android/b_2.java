// Stand-in for the Sina Weibo SDK's entry point. The password sign-in answers, on the main thread
// after the call returns, a token for the account given: uid is a stable number made from the
// account name, the token names it. The accounts signed in are kept for the user-info call
// (a.a_2).
package com.weibo.sdk.android;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.net.c_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {

    /** Access token to account name, for every sign-in. */
    private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

    final String appKey;
    final String appSecret;
    final String redirectUrl;

    private b_2(String appKey, String appSecret, String redirectUrl) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUrl = redirectUrl;
    }

    public static b_2 a(String appKey, String appSecret, String redirectUrl) {
        return new b_2(appKey, appSecret, redirectUrl);
    }

    /** Signs in with account and password; listener gets the token JSON or the error. */
    public static void a(final String account, String password, final c_2 listener) {
        if (account == null || account.trim().length() == 0 || password == null || password.length() == 0) {
            answer(listener, null, new com.weibo.sdk.android.c_2("account or password missing"));
            return;
        }
        String uid = uid(account);
        String token = "2.00" + uid + Integer.toHexString(account.trim().toLowerCase().hashCode());
        accounts.put(token, account.trim());
        answer(listener, "{\"access_token\":\"" + token + "\",\"expires_in\":\"157679999\",\"uid\":\"" + uid + "\"}", null);
    }

    /** The account a token was given for, null for an unknown token. */
    public static String account(String token) {
        return accounts.get(token);
    }

    /** A stable ten-digit user id made from the account name. */
    static String uid(String account) {
        long hash = 17;
        for (char ch : account.trim().toLowerCase().toCharArray()) {
            hash = hash * 31 + ch;
        }
        return String.valueOf(1000000000L + Math.floorMod(hash, 9000000000L));
    }

    /** Calls the listener on the main thread, after the caller has returned. */
    public static void answer(final c_2 listener, final String response, final com.weibo.sdk.android.c_2 error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.a(error);
                } else {
                    listener.a(response);
                }
            }
        });
    }
}
