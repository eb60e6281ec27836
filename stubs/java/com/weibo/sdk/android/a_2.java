// Stand-in for the Sina Weibo SDK's access token, built from the JSON reply of the password
// sign-in (b_2.a(account, password, listener)): keys access_token, expires_in, uid.
package com.weibo.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    private final String token;
    private final String expiresIn;
    private final String uid;

    public a_2(String response) {
        try {
            JSONObject json = new JSONObject(response);
            token = json.getString("access_token");
            expiresIn = json.getString("expires_in");
            uid = json.getString("uid");
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a token reply: " + response, e);
        }
    }

    /** The access token. */
    public String a() {
        return token;
    }

    /** Seconds the token stays valid. */
    public String b() {
        return expiresIn;
    }

    /** The user id of the signed-in account. */
    public String c() {
        return uid;
    }
}
