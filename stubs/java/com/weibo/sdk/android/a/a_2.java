// Stand-in for the Sina Weibo SDK's users API: a(uid, listener) answers the profile of the account
// the token was given for, as JSON with id, screen_name (the account name before any '@') and
// profile_image_url (points at nothing reachable).
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.net.c_2;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    private final com.weibo.sdk.android.a_2 token;

    public a_2(com.weibo.sdk.android.a_2 token) {
        this.token = token;
    }

    public void a(String uid, c_2 listener) {
        String account = b_2.account(token.a());
        if (account == null || !uid.equals(token.c())) {
            b_2.answer(listener, null, new com.weibo.sdk.android.c_2("invalid token"));
            return;
        }
        int at = account.indexOf('@');
        JSONObject user = new JSONObject();
        try {
            user.put("id", Long.parseLong(uid));
            user.put("screen_name", at > 0 ? account.substring(0, at) : account);
            user.put("profile_image_url", "http://localhost/weibo/avatar/" + uid + ".png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        b_2.answer(listener, user.toString(), null);
    }
}
