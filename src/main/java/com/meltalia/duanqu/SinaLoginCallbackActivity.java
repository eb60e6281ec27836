/*
 * Signs the user in to Weibo with an account and password, then uses the result to log in to the
 * app. A login tap checks the network and the fields, opens a progress dialog and calls
 * WeiboAuthHelper.authorize. authListener turns the returned code into a token through
 * SinaAuthRequester.fetchToken, then runs loginByEmail on a background AsyncTask with the token's
 * values. On SUCCESS, LoginHelper.finishLogin is handed the static callback. On USER_NULL, a
 * user-info request leads to loginAuthListener, which binds an account. The static callback and
 * AppState.loginActivity are shared state that the back paths reset to null.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.auth.WeiboAuthHelper;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.WeiboAuthCallback;
import com.meltalia.duanqu.sina.SinaAuthRequester;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ValidationUtils;
import com.weibo.sdk.android.net.c_2;

import java.util.Timer;
import java.util.TimerTask;

public class SinaLoginCallbackActivity extends AbstractTemplateActivity {

    Button backButton;
    AutoCompleteTextView accountInput;
    EditText passwordInput;
    Button loginButton;
    /**
     * Static, so a caller sets it through setCallback before this screen opens. It is passed to
     * finishLogin or bindAccount, and set back to null on success or on back so a later login
     * doesn't reuse it.
     */
    private static ActionListener callback;
    public static void setCallback(ActionListener callback) {
        SinaLoginCallbackActivity.callback = callback;
    }
    /**
     * Set when fetchToken reports a token. The background login, requestUserInfo and bindAccount
     * all read it, so they must run after onWeiboAuth.
     */
    com.weibo.sdk.android.a_2 token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sina_login);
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
            if (!NetworkUtil.isNetworkAvailable(SinaLoginCallbackActivity.this)) {
                Toast.makeText(SinaLoginCallbackActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }

            String account = accountInput.getText().toString();
            // Each check shows a toast and returns early, so the progress dialog opens only when
            // all three checks pass.
            if (account == null || account.equals("")) {
                Toast.makeText(SinaLoginCallbackActivity.this, R.string.sina_account_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            String passwod = passwordInput.getText().toString();
            if (passwod == null || passwod.equals("")) {
                Toast.makeText(SinaLoginCallbackActivity.this, R.string.password_can_not_be_null, Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept in a field because dismissProgress and the error listeners close it later from
            // callbacks.
            progressDialog = showProgressDialog(R.string.data_processing);
            WeiboAuthHelper weiboAuthRequestHelper = new WeiboAuthHelper();
            weiboAuthRequestHelper.authorize(account, passwod, authListener);
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            finish();
            // Clears the caller's listener and the registered login screen, so a later login
            // doesn't pass either of them on.
            SinaLoginCallbackActivity.this.callback = null;
            AppState.loginActivity = null;
        }
    };

    /**
     * Receives the result of the password authorization. The String overload gets the code and
     * exchanges it for a token. The other overload gets the error, which handleError reports using
     * the open progress dialog.
     */
    c_2 authListener = new c_2() {
        @Override
        public void a(String authCode) {
            SinaAuthRequester sinaAuthRequester = new SinaAuthRequester();
            sinaAuthRequester.fetchToken(SinaLoginCallbackActivity.this, new WeiboAuthCallback() {

                @Override
                public void onWeiboAuth(com.weibo.sdk.android.a_2 token) {
                    SinaLoginCallbackActivity.this.token = token;
                    // A login screen registered in AppState is closed as soon as a token arrives,
                    // before the app login itself has succeeded.
                    if (AppState.loginActivity != null) {
                        AppState.loginActivity.finish();
                    }
                    // loginByEmail runs off the UI thread in doInBackground, and its result is
                    // handled on the UI thread in onPostExecute.
                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            LoginHelper loginHelper = new LoginHelper();
                            // The token's c(), a() and b() values are passed in that order. c()
                            // and b() are turned into strings by joining them to an empty string.
                            return loginHelper.loginByEmail(SinaLoginCallbackActivity.this, "" + SinaLoginCallbackActivity.this.token.c(),
                                    SinaLoginCallbackActivity.this.token.a(), "" + SinaLoginCallbackActivity.this.token.b());
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            ReturnAuthcodeInfo returnAuthcodeInfo = (ReturnAuthcodeInfo) result;
                            // A null result closes the screen. Result codes other than SUCCESS and
                            // USER_NULL close the progress dialog and report the failure.
                            if (null != returnAuthcodeInfo) {
                                int resultCode = returnAuthcodeInfo.getResult();
                                if (returnAuthcodeInfo != null) {
                                    if (resultCode == ResultCode.SUCCESS.getCode()) {
                                        dismissProgress();
                                        // 如果有回调
                                        LoginHelper loginHelper = new LoginHelper();
                                        loginHelper.finishLogin(SinaLoginCallbackActivity.this, callback);
                                        callback = null;

                                    } else if (resultCode == ResultCode.USER_NULL.getCode()) {
                                        // 第一次使用新浪登录，需要输入一个dq的账号去绑定
                                        WeiboAuthHelper weiboAuthRequestHelper = new WeiboAuthHelper();
                                        // The progress dialog stays open here. loginAuthListener
                                        // takes over and passes the dialog on to bindAccount or
                                        // handleError.
                                        weiboAuthRequestHelper.requestUserInfo(SinaLoginCallbackActivity.this.token, loginAuthListener);

                                    } else {
                                        dismissProgress();
                                        Toast.makeText(SinaLoginCallbackActivity.this, R.string.platform_fail_login, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {
                                dismissProgress();
                                finish();
                            }
                        };
                    }.execute();
                }
            }, authCode);
        }

        @Override
        public void a(com.weibo.sdk.android.c_2 e) {
            SinaAuthRequester sinaAuthRequester = new SinaAuthRequester();
            sinaAuthRequester.handleError(SinaLoginCallbackActivity.this, progressDialog, e);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key resets the shared state just as the back button does, and then still hands
        // the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            callback = null;
            AppState.loginActivity = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    int counter = 0;
    /**
     * Second authorization step, used only after USER_NULL. The code it receives goes to
     * bindAccount together with the stored token, the progress dialog and the static callback.
     */
    c_2 loginAuthListener = new c_2() {

        @Override
        public void a(String authCode) {
            SinaAuthRequester sinaAuthRequester = new SinaAuthRequester();
            sinaAuthRequester.bindAccount(SinaLoginCallbackActivity.this,
                    progressDialog,
                    callback,
                    authCode,
                    token);
        }

        @Override
        public void a(com.weibo.sdk.android.c_2 error) {
            SinaAuthRequester sinaAuthRequester = new SinaAuthRequester();
            sinaAuthRequester.handleError(SinaLoginCallbackActivity.this, progressDialog, error);
        }

    };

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
