/*
 * Signs in to Weibo with an account and password, then binds or logs in and shares the content
 * passed in the "content" intent extra. The login button checks the network and both fields, shows
 * progress and starts authorization with weiboListener. On success, SinaAuthRequester hands back a
 * token; it is stored in token and a LoginTask is run. LoginTask reads the package-private token,
 * authRequired, content and authCodeListener. It may route a USER_NULL result through
 * authCodeListener. AuthListener finally shares the content and decides whether the screen closes.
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
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.weibo.SinaAuthRequester;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.WeiboAuthCallback;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ValidationUtils;
import com.meltalia.duanqu.util.fans.ShareApi;
import com.meltalia.duanqu.auth.WeiboAuthHelper;
import com.weibo.sdk.android.net.c_2;
import com.analytics.agent.ActivityTracker;

import java.util.Timer;
import java.util.TimerTask;

public class SinaSkipActivity extends AbstractTemplateActivity {

	AutoCompleteTextView accountInput;
	EditText passwordInput;
	Button loginButton;
	Button backButton;

	private ProgressDialog progressDialog;

	AbstractJsonContent content;

	View.OnClickListener loginClickListener;
	View.OnClickListener closeClickListener;

	c_2 weiboListener;

	private static SinaSkipActivity instance;

	/**
	 * Null until onWeiboAuth sets it. LoginTask and authCodeListener read it, so they must only
	 * run after authorization succeeds.
	 */
	com.weibo.sdk.android.a_2 token;

	/**
	 * The listeners are built here but touch views assigned in onCreate, which is safe to rely on
	 * only because clicks come after onCreate.
	 */
	public SinaSkipActivity() {
		loginClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 如果网络不可用, 提示用户错误
				if (!NetworkUtil.isNetworkAvailable(SinaSkipActivity.this)) {
					Toast.makeText(SinaSkipActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
					return;
				}

				String account = accountInput.getText().toString();
				// Only an exactly empty string is rejected; whitespace-only input passes on to
				// authorization.
				if (account == null || account.equals("")) {
					Toast.makeText(SinaSkipActivity.this, R.string.sina_account_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				String password = passwordInput.getText().toString();
				if (password == null || password.equals("")) {
					Toast.makeText(SinaSkipActivity.this, R.string.password_can_not_be_null, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Kept in a field so dismissProgress and the SinaAuthRequester error paths can
				// close the same dialog.
				progressDialog = showProgressDialog(R.string.data_processing);

				WeiboAuthHelper auth = new WeiboAuthHelper();
				auth.authorize(account, password, weiboListener);

			}
		};

		closeClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		weiboListener = new c_2() {

			@Override
			public void a(com.weibo.sdk.android.c_2 e) {
				// Authorization errors go to SinaAuthRequester together with the open dialog; no
				// LoginTask runs.
				new SinaAuthRequester().onWeiboError(SinaSkipActivity.this, progressDialog, e);
			}

			@Override
			public void a(String value) {
				// The raw success string goes to SinaAuthRequester, which reports the token back
				// through onWeiboAuth.
				new SinaAuthRequester().onAuthComplete(SinaSkipActivity.this, new WeiboAuthCallback() {

					@Override
					public void onWeiboAuth(com.weibo.sdk.android.a_2 t) {

						// 记录结果
						SinaSkipActivity.this.token = t;

						// 用token登录
						new LoginTask(SinaSkipActivity.this).execute();

					}
				}, value);
			}
		};
	}

	String pendingAccount = "";

	int retryCount = 0;

	/** Listener passed to the user info request on USER_NULL */
	c_2 authCodeListener = new c_2() {

		@Override
		public void a(com.weibo.sdk.android.c_2 e) {
			new SinaAuthRequester().onWeiboError(SinaSkipActivity.this, progressDialog, e);
		}

		@Override
		public void a(String s) {
			// Unlike the KEEP_ON_SUCCESS path in LoginTask, this listener closes the activity
			// after the share or a cancel.
			new SinaAuthRequester().onUserInfoComplete(SinaSkipActivity.this, progressDialog, new AuthListener(
					AuthListener.EXIT_ON_SUCCESS), s, token);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sina_login);

		accountInput = (AutoCompleteTextView) findViewById(R.id.sina_account_editer);

		ValidationUtils.setupEmailAutoComplete(this, accountInput, false);

		passwordInput = (EditText) findViewById(R.id.sina_password_editer);

		// After 500 ms the soft keyboard is toggled, once the layout is up. The timer is then
		// cancelled so its thread ends after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) accountInput.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);

		loginButton = (Button) findViewById(R.id.sian_weibo_login);
		loginButton.setOnClickListener(loginClickListener);

		backButton = (Button) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(closeClickListener);

		instance = this;

		// Read under AppState.settingsLock so it does not interleave with other code holding that
		// lock. A logged-in state sets authRequired, which sends LoginTask down the bind-and-share
		// path instead of login.
		synchronized (AppState.settingsLock) {
			LoginStateStore loginStateStore = new LoginStateStore(this);
			authRequired = loginStateStore.isLoggedIn();
			loginStateStore.close();

		}

		Intent intent = getIntent();
		// LoginTask and AuthListener read this object's id and type to share it.
		content = (AbstractJsonContent) intent.getSerializableExtra("content");

	}

	boolean authRequired;

	/**
	 * Called from LoginTask on each outcome to close the dialog shown by the login button.
	 */
	protected final void dismissProgress() {
		dismissDialog(progressDialog);
	}

	@Override
	public void onResume() {
		super.onResume();

		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		ActivityTracker.onPause(this);
	}

	/**
	 * The ActionListener handed to finishLogin and onUserInfoComplete. Its mode decides whether
	 * the activity finishes after a confirm or a cancel.
	 */
	final class AuthListener implements ActionListener {
		public static final int KEEP_ON_SUCCESS = 0;
		public static final int EXIT_ON_SUCCESS = 1;

		private int finishOnSuccess = KEEP_ON_SUCCESS;

		public AuthListener(int finishOnSuccess) {
			this.finishOnSuccess = finishOnSuccess;
		}

		@Override
		public void onConfirm() {
			// The share runs on the calling thread. The AsyncTask below only passes the result
			// through, so the toast and finish happen in onPostExecute.
			final ReturnSimpleInfo info = new ShareApi().share(SinaSkipActivity.this, content.getId(),
					content.getType(), 2);

			// 开启异步线程检查分享操作的返回值
			new AsyncTask<ReturnSimpleInfo, Void, ReturnSimpleInfo>() {

				@Override
				protected ReturnSimpleInfo doInBackground(ReturnSimpleInfo... params) {
					return params[0];
				}

				protected void onPostExecute(ReturnSimpleInfo simpleInfo) {
					if (simpleInfo != null) {
						Toast.makeText(SinaSkipActivity.this, simpleInfo.getMsg(), Toast.LENGTH_SHORT).show();
					}

					// The finish does not depend on the share result; a null or failed share still
					// closes the screen.
					if (finishOnSuccess == EXIT_ON_SUCCESS) {
						SinaSkipActivity.this.finish();
					}
					super.onPostExecute(simpleInfo);
				};
			}.execute(info);
		}

		@Override
		public void onCancel() {
			// On cancel nothing is shared; only EXIT_ON_SUCCESS closes the screen.
			if (finishOnSuccess == EXIT_ON_SUCCESS) {
				SinaSkipActivity.this.finish();
			}
		}

	}

}
