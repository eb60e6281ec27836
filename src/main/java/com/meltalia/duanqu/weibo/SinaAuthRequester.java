/*
 * Exposes the Sina sign-in steps of the inherited requester under callback-style names. Each
 * public method forwards its arguments unchanged to one inherited method and adds no state or
 * logic of its own.
 */
package com.meltalia.duanqu.weibo;

import android.app.Activity;
import android.app.ProgressDialog;

import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.WeiboAuthCallback;
import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.c_2;

/**
 * The Sina sign-in steps under the names SinaSkipActivity calls; the body is
 * sina.SinaAuthRequester.
 */
public final class SinaAuthRequester extends com.meltalia.duanqu.sina.SinaAuthRequester {

    public void onAuthComplete(Activity activity, WeiboAuthCallback callback, String response) {
        // The raw response string goes on as it is, and fetchToken parses it.
        fetchToken(activity, callback, response);
    }

    public void onWeiboError(Activity activity, ProgressDialog dialog, c_2 error) {
        handleError(activity, dialog, error);
    }

    public void onUserInfoComplete(Activity activity, ProgressDialog dialog, ActionListener callback,
            String userInfo, a_2 token) {
        bindAccount(activity, dialog, callback, userInfo, token);
    }
}
