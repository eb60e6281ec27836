// Stand-in for the Tencent QQ SDK's open API. Tokens come from TAuthView, which signs in an
// account; the open id is a stable 32-digit hex number made from the account name, and the user
// info is the account name as nickname with an avatar URL that points at nothing reachable.
// Answers come on the main thread, after the call returns; an unknown token gets a(String).
package com.tencent.tauth;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.a.b_2;
import com.tencent.tauth.b.c_2;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {

    /** Access token to account name, for every sign-in through TAuthView. */
    private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

    /** Open id request. */
    public static void a(String accessToken, c_2 callback) {
        String account = accessToken == null ? null : accounts.get(accessToken);
        answer(callback, account == null ? null : new com.tencent.tauth.a.a_2(hex("openid:" + account)));
    }

    /** User info request. */
    public static void a(String accessToken, String appId, String openId, c_2 callback) {
        String account = accessToken == null ? null : accounts.get(accessToken);
        answer(callback, account == null ? null
                : new b_2(account, "http://localhost/qq/avatar/" + hex("openid:" + account) + ".png"));
    }

    /** Signs the account in and gives its access token. */
    static String signIn(String account) {
        String token = hex("token:" + account);
        accounts.put(token, account);
        return token;
    }

    private static String hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final c_2 callback, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    callback.a("invalid access token");
                } else {
                    callback.a(response);
                }
            }
        });
    }
}
