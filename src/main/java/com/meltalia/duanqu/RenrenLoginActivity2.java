/*
 * Takes a Renren user id and access token typed by the user and, by the login state read from
 * LoginStateStore, runs one of two background tasks behind a shared progress dialog. BindTask
 * binds the account on the server, caches the binding as platform 3 and shares the content;
 * SignInTask logs in as platform 3 and, when the server has no such user, opens
 * PhoneBindingActivity with BoundCallback so this screen closes once binding is done.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.PlatformBindingCache;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.ShareApi;

/**
 * Renren for sharing, started by ShareStateTask with the content to share (extra content) while
 * Renren is not bound, and Renren sign-in from LoginActivity. No Renren SDK can be had here, so the
 * user types the Renren user id and access token. Logged in, the app's server binds them
 * (ShareApi.bindRenren) and the content is shared; logged out, they log in, and a Renren account
 * the server does not know yet goes on to bind a phone.
 */
public class RenrenLoginActivity2 extends AbstractTemplateActivity {

	/**
	 * Set only when started for sharing; BindTask reads its id and type.
	 */
	private AbstractJsonContent content;
	private EditText accountInput;
	private EditText tokenInput;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renren_login);
		content = (AbstractJsonContent) getIntent().getSerializableExtra("content");
		((TextView) findViewById(R.id.title)).setText(R.string.renren_title);
		findViewById(R.id.leftBtn).setOnClickListener(backListener);
		findViewById(R.id.rightBtn).setOnClickListener(submitListener);
		accountInput = (EditText) findViewById(R.id.account);
		// This password field holds the access token.
		tokenInput = (EditText) findViewById(R.id.password);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(RenrenLoginActivity2.this)) {
				Toast.makeText(RenrenLoginActivity2.this, R.string.platform_no_net_can_no_login, Toast.LENGTH_SHORT).show();
				return;
			}
			long renrenId;
			try {
				// The id must parse as a long, for example 123456789; letters, inner spaces or an
				// empty field show platform_wrong.
				renrenId = Long.parseLong(accountInput.getText().toString().trim());
			} catch (NumberFormatException e) {
				Toast.makeText(RenrenLoginActivity2.this, R.string.platform_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			String token = tokenInput.getText().toString().trim();
			// Checked after the id, so an empty token is reported only once the id is valid.
			if (token.equals("")) {
				Toast.makeText(RenrenLoginActivity2.this, R.string.platform_enter_secret, Toast.LENGTH_SHORT).show();
				return;
			}
			boolean loggedIn;
			synchronized (AppState.settingsLock) {
				LoginStateStore store = new LoginStateStore(RenrenLoginActivity2.this);
				loggedIn = store.isLoggedIn();
				store.close();
			}
			// Both tasks dismiss this dialog in their onPostExecute.
			progressDialog = showProgressDialog(R.string.platform_wait_to_login);
			if (loggedIn) {
				new BindTask(renrenId, token).execute();
			} else {
				new SignInTask(renrenId, token).execute();
			}
		}
	};

	/** Binds the Renren account to the logged-in user, keeps the binding, then shares. */
	final class BindTask extends AsyncTask<Object, Integer, ReturnSimpleInfo> {
		private final long renrenId;
		private final String token;

		BindTask(long renrenId, String token) {
			this.renrenId = renrenId;
			this.token = token;
		}

		@Override
		protected ReturnSimpleInfo doInBackground(Object... params) {
			// The bind result is returned when binding fails and the share result when it
			// succeeds; in the second case the binding is already cached even if sharing then
			// fails.
			ReturnSimpleInfo result = ShareApi.bindRenren(RenrenLoginActivity2.this, renrenId, 0, token);
			if (result != null && result.getResult() == ResultCode.SUCCESS.getCode()) {
				synchronized (AppState.settingsLock) {
					PlatformBindingCache cache = new PlatformBindingCache(RenrenLoginActivity2.this);
					// 3 is the same platform code used for sharing below and for login in
					// SignInTask.
					cache.savePlatform(3, "" + renrenId, "0", token, 1);
					cache.close();
				}
				result = ShareApi.share(RenrenLoginActivity2.this, content.getId(), content.getType(), 3);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnSimpleInfo result) {
			dismissDialog(progressDialog);
			if (result == null) {
				Toast.makeText(RenrenLoginActivity2.this, R.string.platform_fail_login, Toast.LENGTH_SHORT).show();
				return;
			}
			// The server's own message is shown; only success closes the screen, so after a
			// failure the user can edit the fields and retry.
			Toast.makeText(RenrenLoginActivity2.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			if (result.getResult() == ResultCode.SUCCESS.getCode()) {
				finish();
			}
		}
	}

	/** Logs in with the Renren account (platform 3). */
	final class SignInTask extends AsyncTask<Object, Integer, ReturnAuthcodeInfo> {
		private final long renrenId;
		private final String token;

		SignInTask(long renrenId, String token) {
			this.renrenId = renrenId;
			this.token = token;
		}

		@Override
		protected ReturnAuthcodeInfo doInBackground(Object... params) {
			return LoginHelper.login(RenrenLoginActivity2.this, 3, "" + renrenId, token, "0");
		}

		@Override
		protected void onPostExecute(ReturnAuthcodeInfo info) {
			dismissDialog(progressDialog);
			if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
				new LoginHelper().finishLogin(RenrenLoginActivity2.this, null);
			} else if (info != null && info.getResult() == ResultCode.USER_NULL.getCode()) {
				Intent intent = new Intent(RenrenLoginActivity2.this, PhoneBindingActivity.class);
				// The Renren id becomes the user name; no image URL or expiry is known, so they go
				// as an empty string and 0.
				intent.putExtra("userName", "" + renrenId);
				intent.putExtra("imageUrl", "");
				intent.putExtra("accessToken", token);
				intent.putExtra("expires", 0L);
				startActivity(intent);
				// The static listener is set right after startActivity; BoundCallback then closes
				// this screen, while a cancel leaves it open.
				PhoneBindingActivity.sListener = new BoundCallback();
			} else {
				// Any other code, or a null result, is a failed login; the dialog is already gone,
				// so the user can try again.
				Toast.makeText(RenrenLoginActivity2.this, R.string.platform_fail_login, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Closes this screen once the new account is bound and set up. */
	final class BoundCallback implements ActionListener {
		@Override
		public void onConfirm() {
			finish();
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		a_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		a_2.a(this);
	}
}
