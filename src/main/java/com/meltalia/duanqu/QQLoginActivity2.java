/*
 * Runs a QQ login from a blank white page. onCreate reads the login flag, opens TAuthView, and
 * registers AuthReceiver for the "com.tencent.auth.BROWSER" broadcast that carries the token. The
 * receiver resolves the open id. If a session is already active, it binds the account and shares
 * the passed content; otherwise it logs in with the QQ credentials and sends an unknown user to
 * EmailBindingActivity. LoginCallback decides whether the page closes after the share or cancel.
 * The receiver and the background tasks share the accessToken, expiresIn and openId fields.
 */
package com.meltalia.duanqu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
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
import com.meltalia.duanqu.util.fans.ShareApi;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.b.c_2;
import com.tencent.tauth.b.h;

public class QQLoginActivity2 extends AbstractTemplateActivity{


	private AuthReceiver authReceiver;
	String accessToken;
	String expiresIn;
	/**
	 * Item to share, taken from the "content" extra. It is null when none was passed, and
	 * LoginCallback.onConfirm then treats the login itself as the whole action.
	 */
	AbstractJsonContent content;
	long startTime = 0L;
	public String appId = "YOUR_QQ_APP_ID";

	String scope  = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	/**
	 * Login flag read once in onCreate; AuthReceiver uses it to choose between bind-and-share and
	 * a fresh login.
	 */
	private boolean sessionActive;
	String openId = null;
	final int requestCode = 1001; 	//鉴权响应码
	/**
	 * Sent to TAuthView as the "callback" extra.
	 */
	final String callbackUrl = "tencentauth://auth.qq.com";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		content = (AbstractJsonContent) getIntent().getSerializableExtra("content");
		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.qq_share_page));
		setContentView(tv);
		super.onCreate(savedInstanceState);
		
		// Reading under AppState.settingsLock serializes this with other code locking the same
		// object; the store is closed before the lock is released.
		synchronized (AppState.settingsLock) {
			LoginStateStore stateStore = new LoginStateStore(this);
			sessionActive = stateStore.isLoggedIn(); 
			stateStore.close();
		}
		
		startTime = System.currentTimeMillis();
		// The task does no background work; onPostExecute is posted to the UI thread, so the
		// authorization page opens only after onCreate has returned.
		new AsyncTask<Object, Integer, Object>() {
			
			@Override
			protected final Object doInBackground(Object... params) {
				return null;
			}
			
			@Override
            protected final void onPostExecute(Object result) {
				// open the Tencent authorization page
				Intent intent = new Intent(QQLoginActivity2.this, TAuthView.class);
				intent.putExtra("client_id", appId);
				intent.putExtra("scope", scope);
				intent.putExtra("target", "_self");
				intent.putExtra("callback", callbackUrl);
				QQLoginActivity2.this.startActivityForResult(intent, 0);
                super.onPostExecute(result);
            }
		}.execute();
		// The token comes back as this broadcast, not through onActivityResult, so the receiver
		// must be registered for the whole life of the page.
		authReceiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerAppReceiver(authReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(authReceiver != null){
			unregisterReceiver(authReceiver);
		}

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0 is the loading dialog shown while the open id is fetched; any other id yields null.
		case 0:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.loading));
			break;
		}
		return dialog;
	}

	/**
	 * A finishOnDone of 1 closes the page after a share or cancel, and 0 leaves it open. The
	 * direct-login path passes 0, and the EmailBindingActivity path passes 1.
	 */
	final class LoginCallback implements ActionListener {
		private int finishOnDone;
		
		public LoginCallback(int finishOnDone) {
			this.finishOnDone = finishOnDone;
		}

		@Override
		public final void onConfirm() {
			// Opened from LoginActivity there is nothing to share: the login itself was the action.
			if (content == null) {
				onCancel();
				return;
			}
			ShareApi api = new ShareApi();
			// share runs on whichever thread calls onConfirm; the AsyncTask below only hands its
			// result to the UI thread for the toast.
			ReturnSimpleInfo result = api.share(QQLoginActivity2.this, 
					content.getId(), content.getType(), 1);
			
			new AsyncTask<ReturnSimpleInfo, Integer, Object>(){

				@Override
				protected Object doInBackground(ReturnSimpleInfo... params) {
					return params[0];
				};
				
				protected void onPostExecute(Object result) {
					ReturnSimpleInfo info = (ReturnSimpleInfo) result;
					if(info != null) {
						Toast.makeText(QQLoginActivity2.this, info.getMsg(), Toast.LENGTH_SHORT).show();
					}
					if(finishOnDone == 1) {
						finish();
					}
					super.onPostExecute(result);
				};
			}.execute(result);

		}

		@Override
		public final void onCancel() {
			if(finishOnDone == 1) {
				finish();
			}
		}
	}
	
	
	public class AuthReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	//封装好的bundle里可以提取出来的参数依次为raw(返回的原始字符串)/access_token/expires_in/error/error_description
		Bundle bundle = intent.getExtras();
		bundle.getString("raw");
		String token = bundle.getString("access_token");
	    // Kept in the field because the bind and login tasks read it later.
	    expiresIn = bundle.getString("expires_in");
	    bundle.getString("error");
	    bundle.getString("error_description");
	    Log.i("AuthReceiver", String.format("expires_in:%s", expiresIn));
	
	    // Without a token nothing further happens, and the page stays open.
	    if(token != null) {
	    	accessToken = token;
	    	// Stays up until one of the two callback branches dismisses it on the UI thread.
	    	showDialog(0);
	    	com.tencent.tauth.a_2.a(token, new c_2() {
			
				@Override
				public void a(final Object response) {
					// Dialogs and new AsyncTasks are handled on the UI thread, so both callbacks
					// post their work there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							com.tencent.tauth.a.a_2 openIdInfo = (com.tencent.tauth.a.a_2) response;
							openId = openIdInfo.a();
							if(sessionActive) {
								// already logged in: bind the QQ account, then share
								new AsyncTask<Object, Integer, Object>(){

									@Override
									protected Object doInBackground(Object... params) {
										ShareApi api = new ShareApi();
										ReturnSimpleInfo result = api.bindTencent(QQLoginActivity2.this, openId, expiresIn, accessToken);
										// The binding is cached only after the server reports
										// success. The share that follows reads content, so this
										// path needs a non-null content.
										if(result != null && result.getResult() == ResultCode.SUCCESS.getCode()) {
											PlatformBindingCache cache = new PlatformBindingCache(QQLoginActivity2.this);
											cache.savePlatform(1, openId, expiresIn, accessToken, 1);
											cache.close();
											api = new ShareApi();
											result = api.share(QQLoginActivity2.this, content.getId(), content.getType(), 1);
											if(result != null && result.getResult() == ResultCode.SUCCESS.getCode()) {
											}
										}
										return result;
									}
									@Override
									protected void onPostExecute(Object result) {
										ReturnSimpleInfo info = (ReturnSimpleInfo) result;
										if(info != null) Toast.makeText(QQLoginActivity2.this, info.getMsg(), Toast.LENGTH_SHORT).show();
										// The page closes whether the bind or the share succeeded
										// or not.
										finish();
										super.onPostExecute(result);
									}
								}.execute();
							}else {
								new AsyncTask<Object, Integer, ReturnAuthcodeInfo>(){

									@Override
									protected ReturnAuthcodeInfo doInBackground(Object... params) {
										LoginHelper loginHelper = new LoginHelper();
										return loginHelper.loginByMobile(QQLoginActivity2.this, 
												openId, accessToken, expiresIn);
									}
									@Override
									protected void onPostExecute(ReturnAuthcodeInfo returnAuthcodeInfo) {
										if(returnAuthcodeInfo != null) {
											int result = returnAuthcodeInfo.getResult();
											// SUCCESS finishes the login with LoginCallback(0).
											// USER_NULL opens EmailBindingActivity with type 1 and
											// the three credentials. Any other code, or a null
											// response, just closes the page.
											if(result == ResultCode.SUCCESS.getCode()) {
												LoginHelper loginHelper = new LoginHelper();
												loginHelper.finishLogin(QQLoginActivity2.this, new LoginCallback(0));
											}else if(result == ResultCode.USER_NULL.getCode()) {
												Intent i = new Intent(QQLoginActivity2.this, EmailBindingActivity.class);
												i.putExtra("type", 1);
												i.putExtra("token", accessToken);
												i.putExtra("expiresIn", expiresIn);
												i.putExtra("openid", openId);
												startActivity(i);
												// Stored through a static setter, so
												// EmailBindingActivity can read it after it starts.
												EmailBindingActivity.setCallback(new LoginCallback(1));
											}else {
												finish();
											}
										}else {
											finish();
										}
									}
								}.execute();
							}
							// Runs as soon as the task is started, not when the task completes.
							dismissDialog(0);
						}
					});
					
				}
				
				@Override
				public void a(final String message) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							h.a(message, getApplicationContext());
							// On the error path the dialog is dismissed and the page stays open.
							dismissDialog(0);
						}
					});
				}
			});
	    	
	    }
	}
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
}
