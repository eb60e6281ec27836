/*
 * Phone-number and password login screen. The login button checks the network and the input, then
 * runs UserApi.localLogin in an AsyncTask. On success it stores the user through LoginHelper, runs
 * the pending action and closes the screen held in AppState.loginActivity. The static
 * pendingCallback holds the action to run after login. It is passed to the register or
 * forgot-password screen when the user goes there, and cleared after success, after each hand-off
 * and on the Back key.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnDuanquLoginInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.user.DuanquLoginUser;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.UserApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * pendingCallback is static, so it must be set before this screen starts and outlives the
 * instance.
 */
public class DuanquLoginActivity extends AbstractTemplateActivity {
	// 左侧返回按钮 
	private Button leftButton;
	// 右侧按钮 
	private Button rightButton;
	// 标题 
	private TextView titleView;
	
	/**
	 * Set to this in onCreate, then used by the listeners for toasts, dialogs and intents.
	 */
	Context context;
	//账号输入框
	EditText phoneNumInput;
	//账号
	String phoneNum;
	//密码输入框
	private EditText passwordInput;
	//登陆按钮
	private Button loginButton;
	//忘记密码按钮
	private TextView forgetPasswordButton;

	//密码
	String password;
	//个人将要执行的动作
	static ActionListener pendingCallback;


	/**
	 * Only finishes the screen; unlike the Back key in onKeyDown, it leaves pendingCallback as it
	 * is.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	//登录监听
	View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When offline, a toast is shown and no request is made.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				phoneNum = phoneNumInput.getText().toString();
				password = passwordInput.getText().toString();

				// Checks run in order: an empty number, then a length other than exactly 11
				// characters. For example, a 10-character entry shows phone_not_error.
				if (phoneNum.equals("")) {//若手机号码为空
					Toast.makeText(context, getString(R.string.phone_num_can_not_be_null), Toast.LENGTH_SHORT).show();
				} else if (phoneNum.length() != 11) {//若手机号码不是11位
					Toast.makeText(context, getString(R.string.phone_not_error), Toast.LENGTH_SHORT).show();
				} else {
					// The final copies let the task capture the values from this click, even if
					// the fields are edited while the request runs.
					final String loginPhoneNum = phoneNum;
					final String loginPassword = password;
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object... params) {
							// Runs off the UI thread; onPostExecute expects a
							// ReturnDuanquLoginInfo or null.
							return UserApi.localLogin(DuanquLoginActivity.this, loginPhoneNum, loginPassword);
						}

						@Override
						protected void onPostExecute(Object o) {
							ReturnDuanquLoginInfo result = (ReturnDuanquLoginInfo) o;
							super.onPostExecute(result);

							// A null result means no usable response, so only login_false is
							// shown.
							if(result == null){
								Toast.makeText(context, getString(R.string.login_false), Toast.LENGTH_SHORT).show();
								return;
							}

							// On success, a User is built from the response fields and saved with
							// the fixed value 4 and the API user id.
							if (result.getResult() == ResultCode.SUCCESS.getCode()) {
								DuanquLoginUser duanquLoginUser = result.getObject();
								User duanqu = new User();
								duanqu.setUserId(duanquLoginUser.getUserId());
								duanqu.setHead(duanquLoginUser.getHead());
								duanqu.setNickName(duanquLoginUser.getNickName());
								duanqu.setCreateTime(duanquLoginUser.getCreateTime());
								duanqu.setMobile(duanquLoginUser.getMobile());
								duanqu.setStatus(duanquLoginUser.getStatus());
								LoginHelper.saveLoginUser(context, duanqu, 4, duanquLoginUser.getApiUserId(), null, null);
								final LoginHelper loginHelper = new LoginHelper();
								// finishLogin gets the pending action, which is then cleared so it
								// cannot run a second time.
								loginHelper.finishLogin(DuanquLoginActivity.this, pendingCallback);
								pendingCallback = null;
								// Any exception from finishing the screen in
								// AppState.loginActivity, such as when it is null, is only
								// printed, and the success path still completes.
								try {
									AppState.loginActivity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (result.getResult() == ResultCode.LOGIN_PASS_ERROY.getCode()) {
								Toast.makeText(context, getString(R.string.password_error), Toast.LENGTH_SHORT).show();
							} else if (result.getResult() == ResultCode.LOGIN_PHONE_EXIST.getCode()) {
								// No dialog is built for a finishing activity, because showing one
								// on a closing window can throw.
								if (DuanquLoginActivity.this.isFinishing()) {
									return;
								}
								new AlertDialog.Builder(context)
										.setTitle(getString(R.string.prompt))
										.setMessage(getString(R.string.phone_num_not_login))
										.setPositiveButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.setNegativeButton(getString(R.string.register), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(context, DuanquRegisterActivity.class);
												startActivity(intent);
												// The screen is stored in AppState and the action is
												// moved to registration, then cleared here so only
												// registration holds it.
												AppState.duanquLoginActivity = DuanquLoginActivity.this;
												DuanquRegisterActivity.setCallback(pendingCallback);
												pendingCallback = null;
											}
										})
										.show();
							}
						}
					}.execute();
				}
			}
		}
	};

	//忘记密码监听
	View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This is the same hand-off as in registration: the screen goes into AppState, and the
			// action moves to ForgotPassActivity before being cleared.
			AppState.duanquLoginActivity = DuanquLoginActivity.this;
			Intent intent = new Intent().setClass(context, ForgotPassActivity.class);
			startActivity(intent);
			ForgotPassActivity.setCallback(pendingCallback);
			pendingCallback = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is removed before super.onCreate and setContentView, because window features
		// must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duanqu_login);
		this.context = this;
		//获取标题
		titleView = (TextView) findViewById(R.id.title);
		//设置标题文字
		titleView.setText(R.string.login);
		//获取账号输入框
		phoneNumInput = (EditText) findViewById(R.id.phoneNum_editer);
		//获取密码输入框
		passwordInput = (EditText) findViewById(R.id.password_editer);
		//设置软键盘打开
		final Timer timer = new Timer();
		// The task runs once on the Timer thread after 500 ms and toggles the soft keyboard.
		// timer.cancel then ends that thread.
		timer.schedule(new TimerTask() {
		    public void run() { 
		    	InputMethodManager inputManager = (InputMethodManager) phoneNumInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		    	inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    	timer.cancel();
		    }
		}, 500);
		//隐藏右侧按钮
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.INVISIBLE);
		//获取左侧按钮并设置返回监听
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		//获取登录按钮
		loginButton = (Button) findViewById(R.id.quanqu_login_btn);
		loginButton.setOnClickListener(loginClickListener);
		//获取忘记密码按钮
		forgetPasswordButton = (TextView) findViewById(R.id.forget_password_btn);
		// The label is wrapped in <u> and parsed by Html.fromHtml so it shows underlined like a
		// link.
		forgetPasswordButton.setText(Html.fromHtml("<u>" + getString(R.string.forget_pass) + "</u>"));
		forgetPasswordButton.setOnClickListener(forgetPasswordClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Exceptions from these calls are printed and not rethrown, so resuming continues.
		try {
			a_2.b(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			a_2.a(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back drops the pending action before the default key handling closes the screen.
		if (keyCode == event.KEYCODE_BACK) {
			pendingCallback = null;
		}
		return super.onKeyDown(keyCode, event);
	}
}
