package com.meltalia.duanqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.LoginHelper;

/**
 * Login hub: phone login, email sign-up, and sign-in with Sina, QQ or Renren. The action that
 * waited for the login (the shared callback) is handed to the screen that logs in, which passes it
 * to LoginHelper and finishes this hub through AppState.loginActivity. QQ and Renren take no
 * callback, so when the user comes back here logged in, LoginHelper.finishLogin runs it from here.
 */
public class LoginActivity extends AbstractTemplateActivity {

	private static ActionListener sharedCallback;

	public static void setSharedCallback(ActionListener callback) {
		sharedCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duanqu_login_choose);
		AppState.loginActivity = this;
		((TextView) findViewById(R.id.title)).setText(R.string.login);
		findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);
		int[] ids = { R.id.leftBtn, R.id.duanqu_btn, R.id.reg_btn, R.id.sina_btn, R.id.qq_btn, R.id.renren_btn };
		for (int id : ids) {
			findViewById(id).setOnClickListener(clickListener);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Class<?> next = null;
			if (id == R.id.leftBtn) {
				sharedCallback = null;
				finish();
			} else if (id == R.id.duanqu_btn) {
				DuanquLoginActivity.pendingCallback = sharedCallback;
				next = DuanquLoginActivity.class;
			} else if (id == R.id.reg_btn) {
				EmailRegisterActivity.setInterestListener(sharedCallback);
				a_2.a(LoginActivity.this, AppState.emailRegisterBtnEvent);
				next = EmailRegisterActivity.class;
			} else if (id == R.id.sina_btn) {
				SinaLoginCallbackActivity.setCallback(sharedCallback);
				a_2.a(LoginActivity.this, AppState.sinaLoginEvent);
				next = SinaLoginCallbackActivity.class;
			} else if (id == R.id.qq_btn) {
				a_2.a(LoginActivity.this, AppState.qqLoginEvent);
				next = QQLoginActivity2.class;
			} else if (id == R.id.renren_btn) {
				a_2.a(LoginActivity.this, AppState.renrenLoginEvent);
				next = RenrenLoginActivity2.class;
			}
			if (next != null) {
				startActivity(new Intent(LoginActivity.this, next));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		a_2.b(this);
		// Set again on each return, since the Sina screen clears it when the user backs out.
		AppState.loginActivity = this;
		boolean loggedIn;
		synchronized (AppState.settingsLock) {
			LoginStateStore store = new LoginStateStore(this);
			loggedIn = store.isLoggedIn();
			store.close();
		}
		if (loggedIn) {
			ActionListener callback = sharedCallback;
			sharedCallback = null;
			new LoginHelper().finishLogin(this, callback);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onDestroy() {
		if (AppState.loginActivity == this) {
			AppState.loginActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sharedCallback = null;
		}
		return super.onKeyDown(keyCode, event);
	}
}
