package com.meltalia.duanqu.sina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.meltalia.duanqu.EmailBindingActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.WeiboAuthCallback;
import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.c_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's steps around a Sina Weibo sign-in: reads the token out of the sign-in reply, reports a
 * failed request, and sends an account that signs in with Sina for the first time on to bind an
 * email. The calling activities are AbstractTemplateActivity screens that own the progress dialog.
 */
public class SinaAuthRequester {

    public void fetchToken(Activity activity, WeiboAuthCallback callback, String response) {
        callback.onWeiboAuth(new a_2(response));
    }

    public void handleError(Activity activity, ProgressDialog dialog, c_2 error) {
        ((AbstractTemplateActivity) activity).dismissDialog(dialog);
        Toast.makeText(activity, R.string.platform_fail_login, Toast.LENGTH_SHORT).show();
    }

    /**
     * userInfo is the Weibo profile JSON (screen_name, profile_image_url). The callback goes on to
     * EmailBindingActivity, which carries it through sign-up.
     */
    public void bindAccount(Activity activity, ProgressDialog dialog, ActionListener callback,
            String userInfo, a_2 token) {
        ((AbstractTemplateActivity) activity).dismissDialog(dialog);
        JSONObject user;
        try {
            user = new JSONObject(userInfo);
        } catch (JSONException e) {
            Toast.makeText(activity, R.string.platform_fail_login, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, EmailBindingActivity.class);
        intent.putExtra("token", token.a());
        intent.putExtra("tokenSecret", "");
        intent.putExtra("userName", user.optString("screen_name"));
        intent.putExtra("imageUrl", user.optString("profile_image_url"));
        intent.putExtra("expiresIn", "" + token.b());
        activity.startActivity(intent);
        EmailBindingActivity.setCallback(callback);
    }
}
