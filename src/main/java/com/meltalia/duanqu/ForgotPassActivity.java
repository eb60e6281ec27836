/*
 * Guides a user through resetting a password in two steps on one screen, with the right button's
 * text as the step marker: "next" means the account-and-code step, and "ok" means the new-password
 * step. The get-code button asks the user service to send a verification code. On success it
 * starts a countdown thread that posts messages to a UI-thread handler, which ticks the shown
 * seconds and finally restores the button. Step one checks the code with the service and stores
 * the returned account in AppState.userAccount. Step two sends the new password for that account,
 * saves the returned user, passes the static callback to LoginHelper.finishLogin and closes the
 * login activity. Each network call runs in an AsyncTask whose background half builds a request,
 * calls the service and parses the trimmed JSON reply with Gson, and whose UI half updates the
 * views.
 */
package com.meltalia.duanqu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.ReturnForgetPassInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.ValidationUtils;
import com.meltalia.duanqu.util.fans.UserApi;

public class ForgotPassActivity extends AbstractTemplateActivity {
	AutoCompleteTextView phoneInput;
	private EditText authCodeInput;
	private EditText passwordInput;
	TextView freeMessageView;
	private String phone;
	private String authCode;
	TextView deadlineTimeView;
	/**
	 * Set true once the get-code input passes validation, before any reply arrives. Step one
	 * refuses to continue while it is false, and only a LOGIN_PHONE_EXIST reply sets it back to
	 * false.
	 */
	boolean codeSent = false;
	TextView titleView;
	Context context;
	/**
	 * The thread started by the latest successful code request, kept so the code-reply handler can
	 * check it and onDestroy can interrupt it.
	 */
	CountdownThread countdownThread = null;
	private final int maxSeconds = 60;
	/**
	 * Seconds left before another code may be requested. Both the countdown thread and the UI
	 * thread write it, so it is volatile and is decremented under the activity's monitor; it
	 * starts and resets at maxSeconds, 60.
	 */
	volatile int remainingSeconds = maxSeconds;
	/**
	 * Created on the UI thread, so messages sent from the countdown thread update the views there.
	 * Message 1 shows the current remainingSeconds. Message 2 resets it to 60, hides the countdown
	 * row, shows the free-message text and re-enables the get-code button.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				deadlineTimeView.setText(Integer.toString(remainingSeconds));
				break;
			case 2:
				remainingSeconds = maxSeconds;
				deadTimeLayout.setVisibility(View.GONE);
				freeMessageView.setVisibility(View.VISIBLE);
				getAuthCodeButton.setBackgroundResource(R.drawable.register_btn);
				getAuthCodeButton.setClickable(true);
				break;
			}
		}
	};
	Button rightButton;
	private Button leftButton;
	Button getAuthCodeButton;
	LinearLayout nextLayout;
	LinearLayout finishLayout;
	LinearLayout deadTimeLayout;
	
	/**
	 * Static, so it outlives any single instance of this screen; it is filled through setCallback
	 * and handed to finishLogin after a successful reset.
	 */
	static ActionListener callback;
	View.OnClickListener leftClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// On step one this leaves the screen; on step two it returns to step one by restoring
			// the first layout, the next label and the forgot-password title.
			if (rightButton.getText().toString()
					.equals(getString(R.string.next))) {
				finish();
			} else if (rightButton.getText().toString()
					.equals(getString(R.string.ok))) {
				nextLayout.setVisibility(View.VISIBLE);
				finishLayout.setVisibility(View.GONE);
				rightButton.setText(R.string.next);
				titleView.setText(R.string.forget_pass);
			}
		}
	};
	View.OnClickListener rightClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// Checked before either step, so no request is built without a network.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (rightButton.getText().toString()
					.equals(getString(R.string.next))) {
				phone = phoneInput.getText().toString();
				// An empty field and a value that is neither an email nor a phone number both get
				// the same message.
				if (phoneInput.getText().toString().equals("")) {
					Toast.makeText(context,
							getString(R.string.email_phone_right),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!ValidationUtils.isEmail(phone)
						&& !ValidationUtils.isPhoneNumber(phone)) {
					Toast.makeText(context,
							getString(R.string.email_phone_right),
							Toast.LENGTH_SHORT).show();
					return;
				}
				authCode = authCodeInput.getText().toString();
				// Refuses when no code has been requested yet, even if the field has text, because
				// only the get-code button sets codeSent.
				if (authCode.equals("") || !codeSent) {
					Toast.makeText(context, getString(R.string.code_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Copied into finals so the background task uses the values read at click time
				// rather than later edits.
				final String code = authCode;
				final String phoneText = phoneInput.getText().toString();
				new AsyncTask() {
					@Override
					protected final Object doInBackground(Object[] params) {
						UserApi userApi = new UserApi();
						// Sends the entered text as mobile, together with the code, to
						// judgeVerificationCode. A null reply from requestAndParse becomes null,
						// which onPostExecute reports as an internal error.
						String methodName = "judgeVerificationCode";
						String serviceName = ServiceLocator
								.getService("userService");
						RequestInfo pojo = new RequestInfo();
						pojo.addProperty("mobile", phoneText);
						pojo.addProperty("code", code);
						String requestXml = pojo
								.getRequestXml(
										phoneText,
										"4|" + AppState.deviceInfo,
										serviceName, methodName,
										"user");
						RequestExecutor mRequestExecutor = new RequestExecutor();
						String responseStr = RequestExecutor
								.requestAndParse(ForgotPassActivity.this,
										serviceName, requestXml);
						if (responseStr == null) {
							return null;
						}
						responseStr = responseStr.trim();
						// 解析成响应对象
						ReturnForgetPassInfo mReturnForgetPassInfo = GsonFactory
								.createGson().fromJson(responseStr,
										ReturnForgetPassInfo.class);
						return mReturnForgetPassInfo; // 返回响应对象，将在onPostExecute方法中被使用
					}

					@Override
					protected final void onPostExecute(Object result) {
						ReturnForgetPassInfo returnInfo = (ReturnForgetPassInfo) result;
						super.onPostExecute(returnInfo);
						if (returnInfo != null) {
							// Success switches to step two, and the returned object becomes the
							// account that the step-two reset request sends as its user name.
							if (returnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
								nextLayout.setVisibility(View.GONE);
								finishLayout.setVisibility(View.VISIBLE);
								rightButton.setText(R.string.ok);
								titleView.setText(R.string.reset_pass);
								AppState.userAccount = returnInfo.getObject();
							} else if(returnInfo.getResult() == 400003) {
								Toast.makeText(
										context,
										getString(R.string.code_error),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,
									getString(R.string.inner_wrong),
									Toast.LENGTH_SHORT).show();
						}

					}
				}.execute();
			} else if (rightButton.getText().toString()
					.equals(getString(R.string.ok))) {
				// Passwords must be 6 to 30 characters. For example, a 5-character entry stops at
				// the first length check and a 31-character entry at the second.
				final String password = passwordInput.getText().toString();
				if (password.equals("")) {
					Toast.makeText(context,
							getString(R.string.passwork_empty),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (password.length() < 6) {
					Toast.makeText(context,
							getString(R.string.pass_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (password.length() > 30) {
					Toast.makeText(context, getString(R.string.pass_not_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}
				new AsyncTask() {
					@Override
					protected final Object doInBackground(Object[] params) {
						UserApi userApi = new UserApi();

						// Relies on step one having succeeded, since only that reply fills
						// AppState.userAccount.
						String username = AppState.userAccount;
						String passwordN = password;
						String methodName = "resetPassword";
						String serviceName = ServiceLocator
								.getService("userService");
						RequestInfo pojo = new RequestInfo();
						pojo.addProperty("password", passwordN);

						String requestXml = pojo
								.getRequestXml(
										username,
										"4|" + AppState.deviceInfo,
										serviceName, methodName,
										"user");

						RequestExecutor mRequestExecutor = new RequestExecutor();
						String responseStr = RequestExecutor
								.requestAndParse(ForgotPassActivity.this,
										serviceName, requestXml);

						if (responseStr == null)
							return null;

						responseStr = responseStr.trim();
						// 解析成响应对象
						ReturnAuthcodeInfo mReturnRegisterInfo = GsonFactory
								.createGson().fromJson(responseStr,
										ReturnAuthcodeInfo.class);
						return mReturnRegisterInfo; // 返回响应对象，将在onPostExecute方法中被使用

					}

					@Override
					protected final void onPostExecute(Object result) {
						ReturnAuthcodeInfo returnInfo = (ReturnAuthcodeInfo) result;
						if (returnInfo != null) {
							int code = returnInfo.getResult();
							// Result 200 saves the returned user under AppState.userAccount,
							// passes the callback to finishLogin, then closes the login activity.
							// Results 410001 and 400010 show their messages, and other codes show
							// nothing.
							if (code == 200) {
								User user = returnInfo
										.getObject();
								// 保存账户信息
								LoginHelper
										.saveLoginUser(context,
												user,
												4,
												AppState.userAccount,
												null,null);

								LoginHelper loginHelper = new LoginHelper();
								loginHelper.finishLogin(ForgotPassActivity.this,callback);
								// After this, callback is null, so a later reset passes null
								// unless setCallback runs again. Any exception from finishing the
								// login activity, such as when none is recorded, is only printed.
								try {
									callback = null;
									AppState.loginActivity.finish();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (code == 410001) {
								Toast.makeText(context,
										getString(R.string.fail),
										Toast.LENGTH_SHORT).show();
								return;
							} else if (code == 400010) {
								Toast.makeText(context,
										getString(R.string.login_not_empty),
										Toast.LENGTH_SHORT).show();
								return;
							}

							super.onPostExecute(returnInfo);
						} else {
							Toast.makeText(context,
									getString(R.string.fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		}
	};

	/**
	 * Stores the listener in the static field that the success path of step two passes to
	 * finishLogin.
	 */
	public static void setCallback(ActionListener actionListener) {
		callback = actionListener;		
	}

	View.OnClickListener getAuthCodeClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				return;
			}
			phone = phoneInput.getText().toString();
			if (phone.equals("")) {
				Toast.makeText(context,
						getString(R.string.email_phone_right),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!ValidationUtils.isEmail(phone)
					&& !ValidationUtils.isPhoneNumber(phone)) {
				Toast.makeText(context,
						getString(R.string.email_phone_right),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// codeSent turns true as soon as the input is valid, before the request is even
				// sent.
				codeSent = true;

			}
			final String phoneNumber = phone;
			new AsyncTask() {
				@Override
				protected final Object doInBackground(Object[] params) {
					UserApi userApi = new UserApi();
					// Sends only the mobile field to getVerificationCode; the same text is also
					// passed as the request's user.
					String methodName = "getVerificationCode";
					String serviceName = ServiceLocator
							.getService("userService");
					RequestInfo pojo = new RequestInfo();
					pojo.addProperty("mobile", phoneNumber);
					String requestXml = pojo
							.getRequestXml(
									phoneNumber,
									"4|" + AppState.deviceInfo,
									serviceName, methodName,
									"user");

					RequestExecutor mRequestExecutor = new RequestExecutor();
					String responseStr = RequestExecutor
							.requestAndParse(ForgotPassActivity.this,
									serviceName, requestXml);

					if (responseStr == null)
						return null;

					responseStr = responseStr.trim();
					// 解析成响应对象
					ReturnSimpleInfo mReturnRegisterInfo = GsonFactory
							.createGson().fromJson(responseStr,
									ReturnSimpleInfo.class);
					return mReturnRegisterInfo;
				}

				@Override
				protected final void onPostExecute(Object result) {
					ReturnSimpleInfo returnInfo = (ReturnSimpleInfo) result;
					if (returnInfo != null) {
						int code = returnInfo.getResult();
						// On success the countdown row replaces the free message and a new thread
						// counts down from 60. The button stays disabled until that thread's final
						// message 2 re-enables it.
						if (code == ResultCode.SUCCESS.getCode()) {
							deadTimeLayout.setVisibility(View.VISIBLE);
							freeMessageView.setVisibility(View.GONE);
							remainingSeconds = maxSeconds;
							deadlineTimeView.setText(Integer
									.toString(remainingSeconds));
							countdownThread = new CountdownThread();
							countdownThread.start();
						} else if (code == ResultCode.LOGIN_PHONE_EXIST.getCode()) {
							// This reply queues message 2 to restore the free-message state, and
							// clears codeSent so step one will not proceed.
							Toast.makeText(context, R.string.email_phone_exist,
									Toast.LENGTH_SHORT).show();
							Message message = handler.obtainMessage(2);
							handler.sendMessage(message);
							codeSent = false;
							getAuthCodeButton
									.setBackgroundResource(R.drawable.register_btn);
							getAuthCodeButton.setClickable(true);
							if (countdownThread != null
									&& countdownThread.isAlive()) {
								synchronized (ForgotPassActivity.this) {
									remainingSeconds = -1;
								}
							}
						}
					}
					// Any result but success gives the button back for another try.
					if (returnInfo == null || returnInfo.getResult() != ResultCode.SUCCESS.getCode()) {
						getAuthCodeButton
								.setBackgroundResource(R.drawable.register_btn);
						getAuthCodeButton.setClickable(true);
					}
					super.onPostExecute(returnInfo);
				}
			}.execute();
			// Runs right after the request starts, so the button stays disabled until message 2
			// arrives or the request ends without a successful result.
			getAuthCodeButton.setBackgroundResource(R.drawable.btn_unavailable);
			getAuthCodeButton.setClickable(false);
		}
	};

	/**
	 * Each pass sleeps one second, decrements remainingSeconds and posts message 1. Starting from
	 * 60, that is 60 passes showing 59 down to 0, after which the loop ends and message 2 resets
	 * the screen. An interrupt during the sleep returns at once, without message 2.
	 */
	final class CountdownThread extends Thread {
		@Override
		public final void run() {
			while (remainingSeconds > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (ForgotPassActivity.this) {
					remainingSeconds--;
				}
				Message message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}
			Message message = handler.obtainMessage(2);
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		this.setContentView(R.layout.retrieve_pass);
		context = this;
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.forget_pass);
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setText(R.string.next);
		rightButton.setOnClickListener(rightClickListener);
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(leftClickListener);

		phoneInput = (AutoCompleteTextView) findViewById(R.id.phoneNum_editer);
		ValidationUtils.setupEmailAutoComplete(this, phoneInput, false);
		authCodeInput = (EditText) findViewById(R.id.authCode_editer);
		passwordInput = (EditText) findViewById(R.id.phonepass_editer);

		// Waits half a second off the UI thread, then on the UI thread focuses the phone field and
		// toggles the soft keyboard.
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected final Object doInBackground(Object... params) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected final void onPostExecute(Object ps) {
				phoneInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) phoneInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				super.onPostExecute(ps);
			}
		}.execute();

		getAuthCodeButton = (Button) findViewById(R.id.get_authCode_btn);
		getAuthCodeButton.setOnClickListener(getAuthCodeClickListener);

		freeMessageView = (TextView) findViewById(R.id.free_massage);
		deadlineTimeView = (TextView) findViewById(R.id.show_deadline_time);
		nextLayout = (LinearLayout) findViewById(R.id.nextLayout3);
		deadTimeLayout = (LinearLayout) findViewById(R.id.dead_time_layout);
		finishLayout = (LinearLayout) findViewById(R.id.finishLayout4);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A tracking failure is printed rather than allowed to break the lifecycle call.
		try {
			ActivityTracker.trackResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			ActivityTracker.trackPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (countdownThread != null) {
			// Interrupting makes a sleeping countdown return without its final message, and
			// removing messages drops those already queued, so handleMessage does not run for them
			// after destruction.
			countdownThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On the second step, back returns to the first step instead of finishing the activity.
		// super.onKeyDown is called for every other key and for back on the first step.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (rightButton.getText().toString()
					.equals(getString(R.string.next))) {
				// Back on step one clears the static callback, which would otherwise stay set in
				// the class after this activity finishes.
				callback = null;
				this.finish();
			} else if (rightButton.getText().toString()
					.equals(getString(R.string.ok))) {
				nextLayout.setVisibility(View.VISIBLE);
				finishLayout.setVisibility(View.GONE);
				rightButton.setText(R.string.next);
				titleView.setText(R.string.forget_pass);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
