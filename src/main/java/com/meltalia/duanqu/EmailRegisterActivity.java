/*
 * Collects an email, a password and a nickname, checks them locally, then sends a registration
 * request off the UI thread and acts on the result code the server returns. onCreate wires the
 * title-bar buttons, fills the email field from the launching intent's "mailAccounts" extra and
 * raises the soft keyboard after a short delay. The submit listener runs its checks in a fixed
 * order and stops at the first failure with a toast; only input that passes every check and has a
 * network connection is sent. On success the returned user is saved as the logged-in user and the
 * interest-selection screen is started with any returned tag list. This screen and the login
 * screen held in AppState are then closed, and the static interestListener set through
 * setInterestListener is handed to SelectMyInterestActivity.
 */
package com.meltalia.duanqu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnTagListAndDuanquLoginInfo;
import com.meltalia.duanqu.data.ReturnTagListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.user.DuanquLoginUser;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.ValidationUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class EmailRegisterActivity extends AbstractTemplateActivity{
    /**
     * Set to this activity in onCreate, then used by the click listeners and the AsyncTask
     * callbacks for toasts and intents.
     */
    Context context = null;
    /**
     * Static, so a caller can register it before this activity is created. It outlives any
     * instance and is read only after a successful registration.
     */
    static ActionListener interestListener;

    private TextView titleView = null;
    private Button leftButton;
    private Button rightButton;
    private EditText nicknameInput;
    private EditText passwordInput;
    AutoCompleteTextView emailInput;

    /**
     * Replaces any listener stored earlier; the value is kept until the next successful
     * registration passes it on.
     */
    public static void setInterestListener(ActionListener listener) {
        interestListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added, so this call must stay
        // ahead of setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mailbox_register);
        context = this;
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.register);
        leftButton = (Button) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(backListener);
        rightButton = (Button) findViewById(R.id.rightBtn);
        rightButton.setOnClickListener(submitListener);

        emailInput = (AutoCompleteTextView) findViewById(R.id.email_accounts_editer);
        ValidationUtils.setupEmailAutoComplete(this, emailInput, true);

        passwordInput = (EditText) findViewById(R.id.password_editer);
        nicknameInput = (EditText) findViewById(R.id.nickname_editer);

        // 延迟500毫秒切换软键盘
        final Timer timer = new Timer();
        // The TimerTask runs on the Timer's own thread once 500 ms have passed. Cancelling the
        // timer inside the task lets that thread end after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) emailInput.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                // toggleSoftInput flips the current state, so the keyboard is hidden instead of
                // shown if it was already open when the task fires.
                inputManager.toggleSoftInput(0, 2);
                timer.cancel();
            }
        }, 500);

        Intent fromIntent = getIntent();
        // If the extra is absent, account is null and the email field starts out empty.
        String account = fromIntent.getStringExtra("mailAccounts");
        emailInput.setText(account);

        ActivityTracker.trackEvent(this, AppState.emailRegisterInterfaceEvent);
    }


    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The checks run in order: email, then password, then nickname, then network. Each failure
     * shows a toast and returns, so no request is sent until every earlier check has passed.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String email = emailInput.getText().toString();
            if(email.equals("")){
                Toast.makeText(context, R.string.email_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both an empty email and one that isValidationUtils.isEmail rejects show the same
            // email_empty message.
            if(!ValidationUtils.isEmail(email)){
                Toast.makeText(context, R.string.email_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            //验证密码 至少6位
            final String password = passwordInput.getText().toString();
            if(password.equals("")){
                Toast.makeText(context, R.string.passwork_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // length() counts UTF-16 characters. For example, "abc12" (5) is rejected and "abc123"
            // (6) passes.
            if(password.length() < 6) {
                Toast.makeText(context, R.string.passwork_regulation, Toast.LENGTH_SHORT).show();
                return;
            }
            //验证昵称 GBK编码下2-30个字节
            final String nickname = nicknameInput.getText().toString();
            if(nickname.equals("")){
                Toast.makeText(context, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // GBK uses one byte per ASCII character and two per Chinese character. So "a" (1
                // byte) is rejected, one Chinese character (2) passes, 15 Chinese characters (30)
                // pass and 16 (32) are rejected. If GBK were unsupported, the exception is printed
                // and the flow goes on to the network check without this limit.
                if( nickname.getBytes("GBK").length < 2 || nickname.getBytes("GBK").length > 30) {
                    Toast.makeText(context, R.string.nickname_regulation, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // With no network a toast is shown and nothing is sent; the fields keep their values
            // so the user can retry.
            if(!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }else {
                // doInBackground runs on a worker thread and returns the parsed result, or null.
                // onPostExecute then gets that object on the UI thread, where the toasts and
                // navigation happen.
                new AsyncTask(){
                    @Override
                    protected Object doInBackground(Object[] params) {
                        String serviceName = ServiceLocator.getService("userService");
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.addProperty("email", email);
                        requestInfo.addProperty("pwd", password);
                        requestInfo.addProperty("nickName", nickname);
                        // Email and password serve as the request credentials; the same values are
                        // also sent as properties alongside the nickname.
                        String requestXml = requestInfo.getRequestXml(email, password,
                                                    serviceName, "resgisterUserWithTagList",
                                                    "user");
                        String response = RequestExecutor.requestAndParse(EmailRegisterActivity.this,
                                                    serviceName, requestXml);
                        ReturnTagListAndDuanquLoginInfo returnRegisterInfo;
                        // requestAndParse returning null makes the result null, which
                        // onPostExecute reports with the generic login_false message.
                        if(response != null) {
                            Gson gson = GsonFactory.createGson();
                            returnRegisterInfo = gson.fromJson(response.trim(),
                                            ReturnTagListAndDuanquLoginInfo.class);
                        }else {
                            returnRegisterInfo = null;
                        }
                        return returnRegisterInfo;
                    }
                    @Override
                    protected void onPostExecute(Object s){
                        ReturnTagListAndDuanquLoginInfo returnRegisterInfo =
                                                   (ReturnTagListAndDuanquLoginInfo) s;
                        super.onPostExecute(returnRegisterInfo);
                        // A null result covers both a failed request and an empty response.
                        if(returnRegisterInfo == null) {
                            Toast.makeText(EmailRegisterActivity.this.context,
                                    getString(R.string.login_false), Toast.LENGTH_SHORT).show();
                        }else {
                            if (returnRegisterInfo.getResult() == ResultCode.SUCCESS.getCode()) {
                                // The user is saved only when the response carries an object.
                                // Navigation to the interest screen still happens without it.
                                if(returnRegisterInfo.getObject() != null){
                                    DuanquLoginUser user = returnRegisterInfo.getObject().getUser();
                                    User saveInfo = new User();
                                    saveInfo.setUserId(user.getUserId());
                                    saveInfo.setHead(user.getHead());
                                    saveInfo.setNickName(user.getNickName());
                                    saveInfo.setCreateTime(user.getCreateTime());
                                    saveInfo.setMobile(user.getMobile());
                                    saveInfo.setStatus(user.getStatus());
                                    saveInfo.setEmail(user.getEmail());
                                    // Copies the DuanquLoginUser fields into a User for storage;
                                    // the apiUserId goes to saveLoginUser as a separate argument.
                                    LoginHelper.saveLoginUser(context, saveInfo, 4,
                                            user.getApiUserId(), null, null);
                                }
                                // 跳转到选择感兴趣界面
                                Intent intent = new Intent(context, SelectMyInterestActivity.class);
                                intent.putExtra("type", 2);
                                // When a tag list came back, it is repackaged as a
                                // ReturnTagListInfo: the count comes from totalNum, the result is
                                // set to the success code, and the time and tags are copied over.
                                if(returnRegisterInfo.getObject() != null &&
                                        returnRegisterInfo.getObject().getTagListInfo() != null){
                                    ReturnTagListInfo sessionTagInfo = new ReturnTagListInfo();
                                    sessionTagInfo.setCount(
                                            returnRegisterInfo.getObject().getTagListInfo().getTotalNum());
                                    sessionTagInfo.setResult(ResultCode.SUCCESS.getCode());
                                    sessionTagInfo.setTime(
                                            returnRegisterInfo.getObject().getTagListInfo().getTime());
                                    sessionTagInfo.setList(
                                            returnRegisterInfo.getObject().getTagListInfo().getTags());
                                    intent.putExtra("returnTagListInfo", sessionTagInfo);
                                }
                                startActivity(intent);
                                // startActivity only queues the launch, so setting the listener
                                // right afterwards on the UI thread still happens before the new
                                // activity's onCreate runs.
                                SelectMyInterestActivity.
                                        setListener(EmailRegisterActivity.interestListener);
                                finish();
                                ActivityTracker.trackEvent(EmailRegisterActivity.this,
                                        AppState.emailRegisterFinishEvent);
                                //关闭登录界面
                                try {
                                    // AppState.loginActivity may be null or already gone. Any
                                    // exception is printed and ignored so that the successful
                                    // registration is not interrupted.
                                    AppState.loginActivity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (returnRegisterInfo.getResult() == 400018) {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.phone_num_exist), Toast.LENGTH_SHORT).show();
                            }else if (returnRegisterInfo.getResult() == 400024) {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.email_exist), Toast.LENGTH_SHORT).show();
                            }else if (returnRegisterInfo.getResult() == 400023) {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
                            }else if (returnRegisterInfo.getResult() == 400019) {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.passwork_regulation), Toast.LENGTH_SHORT).show();
                             }else if (returnRegisterInfo.getResult() == 400020) {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.nickname_regulation), Toast.LENGTH_SHORT).show();
                            }else if (returnRegisterInfo.getResult() == 400021) {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.name_has_sensitive), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(EmailRegisterActivity.this.context,
                                        getString(R.string.login_false), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute();
            }
        }
    };

    /**
     * Only delegates to the superclass, so keys behave as in AbstractTemplateActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.trackPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.trackPagePause(this);
    }
}
