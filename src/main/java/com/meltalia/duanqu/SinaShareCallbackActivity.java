/*
 * Signs the user in to Weibo to bind the account for sharing, using the same layout and input
 * checks as the Weibo login screen. After authorize and fetchToken succeed, the token's three
 * values are sent to ShareApi.bindSinaV2 on a background AsyncTask. On SUCCESS they are stored in
 * PlatformBindingCache, and the activity finishes with result code 113. Any other result code
 * shows the server's message, and a null result shows a generic failure. In both of those cases
 * the screen stays open for another try.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.auth.WeiboAuthHelper;
import com.meltalia.duanqu.cache.PlatformBindingCache;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.myinterface.WeiboAuthCallback;
import com.meltalia.duanqu.sina.SinaAuthRequester;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ValidationUtils;
import com.meltalia.duanqu.util.fans.ShareApi;
import com.weibo.sdk.android.net.c_2;

import java.util.Timer;
import java.util.TimerTask;

public class SinaShareCallbackActivity extends AbstractTemplateActivity {

    Button backButton;
    AutoCompleteTextView accountInput;
    EditText passwordInput;
    Button loginButton;
    String sinaLoginAdd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sina_login);
        sinaLoginAdd = getIntent().getStringExtra("sina_login_add");
        backButton = (Button) findViewById(R.id.leftBtn);
        backButton.setOnClickListener(backClickListener);
        accountInput = (AutoCompleteTextView) findViewById(R.id.sina_account_editer);
        ValidationUtils.setupEmailAutoComplete(this, accountInput, false);
        passwordInput = (EditText) findViewById(R.id.sina_password_editer);
        loginButton = (Button) findViewById(R.id.sian_weibo_login);
        loginButton.setOnClickListener(loginClickListener);
        // After 500 ms the soft keyboard is toggled for the account field. The timer cancels
        // itself after its single run.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) accountInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                t.cancel();
            }

        }, 500);
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(SinaShareCallbackActivity.this)) {
                Toast.makeText(SinaShareCallbackActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }

            String account = accountInput.getText().toString();
            // Each check shows a toast and returns early, so the progress dialog opens only when
            // all three checks pass.
            if (account == null || account.equals("")) {
                Toast.makeText(SinaShareCallbackActivity.this, R.string.sina_account_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            String passwod = passwordInput.getText().toString();
            if (passwod == null || passwod.equals("")) {
                Toast.makeText(SinaShareCallbackActivity.this, R.string.password_can_not_be_null, Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept in a field so that dismissProgress and handleError can close it later from the
            // callbacks.
            progressDialog = showProgressDialog(R.string.data_processing);
            WeiboAuthHelper weiboAuthRequestHelper = new WeiboAuthHelper();
            weiboAuthRequestHelper.authorize(account, passwod, authListener);
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No result is set before finishing, so the starting activity receives the default
            // canceled result.
            finish();
        }
    };

    /**
     * The String overload gets the authorization code and exchanges it for a token. The other
     * overload gets the error, which handleError reports using the open progress dialog.
     */
    c_2 authListener = new c_2() {
        @Override
        public void a(String authCode) {
            SinaAuthRequester sinaAuthRequester = new SinaAuthRequester();
            sinaAuthRequester.fetchToken(SinaShareCallbackActivity.this, new WeiboAuthCallback() {

                @Override
                public void onWeiboAuth(com.weibo.sdk.android.a_2 token) {
                    SinaShareCallbackActivity.this.token = token;
                    // The token's values are copied into final strings, so the background bind and
                    // the cache write on success use the same text.
                    final String userId = "" + SinaShareCallbackActivity.this.token.c();
                    final String accessToken = SinaShareCallbackActivity.this.token.a();
                    final String expiresIn = "" + SinaShareCallbackActivity.this.token.b();
                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            ShareApi dqBiz = new ShareApi();
                            return dqBiz.bindSinaV2(SinaShareCallbackActivity.this, userId, accessToken, expiresIn);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            ReturnSimpleInfo returnAuthcodeInfo = (ReturnSimpleInfo) result;
                            // The dialog closes before any branch runs, so after a failure the
                            // form can be used again.
                            dismissProgress();
                            if (returnAuthcodeInfo != null) {

                                int resultCode = returnAuthcodeInfo.getResult();
                                if (resultCode == ResultCode.SUCCESS.getCode()) {
                                    PlatformBindingCache bindingCache = new PlatformBindingCache(SinaShareCallbackActivity.this);
                                    // Stores platform 2 with the user id, the expiry, the access
                                    // token and 0, in that argument order. The cache is closed
                                    // right after this single write.
                                    bindingCache.savePlatform(2,
                                            userId,
                                            expiresIn,
                                            accessToken,
                                            0);
                                    bindingCache.close();
                                    Intent it = new Intent();
                                    // Result code 113 is set only on this success path, with an
                                    // Intent that has no extras.
                                    setResult(113, it);
                                    finish();
                                } else {
                                    // For every non-SUCCESS code the server's own message is
                                    // shown, and the screen stays open.
                                    Toast.makeText(SinaShareCallbackActivity.this, returnAuthcodeInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SinaShareCallbackActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                            }
                        };
                    }.execute();
                }
            }, authCode);
        }

        @Override
        public void a(com.weibo.sdk.android.c_2 e) {
            SinaAuthRequester sinaAuthRequester = new SinaAuthRequester();
            sinaAuthRequester.handleError(SinaShareCallbackActivity.this, progressDialog, e);
        }
    };
    private ProgressDialog progressDialog;

    String accountEmail = "";

    /**
     * Closes the dialog opened by the last login tap, through the base class's dismissDialog.
     */
    protected final void dismissProgress() {

        dismissDialog(progressDialog);
    }

    int counter = 0;
    /**
     * Stored by onWeiboAuth. The background task reads the final copies made from it.
     */
    private com.weibo.sdk.android.a_2 token;

    @Override
    public void onResume() {
        super.onResume();
        com.a.a.a_2.b(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.a.a.a_2.a(this);
    }

}
