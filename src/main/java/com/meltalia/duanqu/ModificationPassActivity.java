/*
 * Changes the signed-in user's password. The confirm button checks both fields locally: neither
 * may be empty and the new one must be 5 to 30 characters. Only then does a background task post a
 * changePassword request to the userService URL and parse the JSON reply into ReturnAuthcodeInfo.
 * onPostExecute maps the result code to a toast and closes the screen on success. A timer toggles
 * the soft keyboard one second after creation and is cancelled in onDestroy.
 */
package com.meltalia.duanqu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;

import java.util.Timer;
import java.util.TimerTask;

public class ModificationPassActivity extends AbstractTemplateActivity {
	private Button backButton;
	private Button rightButton;
	private TextView titleView;
	private EditText newPasswordEditor;
	EditText oldPasswordEditor;
	private Button confirmButton;
	/**
	 * Kept so onDestroy can cancel the timer if the screen closes before the one-second task runs.
	 */
	private Timer keyboardTimer;
	String oldPassword;
	String newPassword;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		
		context = ModificationPassActivity.this;
		backButton = (Button) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(backClickListener);

		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.amend_pass);

		oldPasswordEditor = (EditText) findViewById(R.id.password_editer);
		newPasswordEditor = (EditText) findViewById(R.id.new_pass_editer);
		
		final Timer timer = new Timer();
		keyboardTimer = timer;
		// Runs once on the timer's thread after 1000 ms and cancels its own timer first. Toggling
		// opens the keyboard when it is hidden.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager)oldPasswordEditor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
		
		confirmButton = (Button) findViewById(R.id.change_confirm_btn);
		confirmButton.setOnClickListener(confirmClickListener);
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ModificationPassActivity.this.finish();	
		}
	};
	/**
	 * Checks run in order and the first failure shows its toast with no request sent. Example: old
	 * "abc" and new "abcd" fail the length check (4 < 5) and show pass_not_empty. The length
	 * limits apply only to the new password.
	 */
	View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			oldPassword = oldPasswordEditor.getText().toString();
			newPassword = newPasswordEditor.getText().toString();
			
			//输入项不能为空
			if (oldPassword.equals("")) {
				Toast.makeText(context, getString(R.string.password_can_not_be_null), Toast.LENGTH_SHORT).show();
			} else if(newPassword.equals("")) {
				Toast.makeText(context, getString(R.string.password_can_not_be_null), Toast.LENGTH_SHORT).show();
			} else if (newPassword.length() < 5) {
				Toast.makeText(context, getString(R.string.pass_not_empty), Toast.LENGTH_SHORT).show();
			} else if (newPassword.length() > 30) {
				Toast.makeText(context, getString(R.string.pass_not_empty), Toast.LENGTH_SHORT).show();
			} else {
				// Final copies let the anonymous task read the values captured at click time.
				final String oldPass = oldPassword;
			    final String newPass = newPassword;
				final AsyncTask<Void, Void, ReturnAuthcodeInfo> task = new AsyncTask<Void, Void, ReturnAuthcodeInfo>() { 
			    	@Override 
			    	protected ReturnAuthcodeInfo doInBackground(Void... params) {
			    		String serviceUrl = ServiceLocator.getServiceUrl("userService");
			    		RequestInfo requestInfo = new RequestInfo();
			    		requestInfo.addProperty("oldPassword", "" + oldPass);
			    		requestInfo.addProperty("newPassword", "" + newPass);
			    		// The second argument joins the user id and device info with "|"; the
			    		// request is the "changePassword" method of the "user" service.
			    		String requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceUrl, "changePassword", "user");
			    		RequestExecutor executor = new RequestExecutor();
			    		String response = executor.post(ModificationPassActivity.this, serviceUrl, requestXml);
			    		// A null response becomes null and shows the failure toast; the body is
			    		// trimmed before Gson parses it.
			    		return response == null ? null
			    				: GsonFactory.getGson().fromJson(response.trim(), ReturnAuthcodeInfo.class);
			    	}
			    	
			    	@Override 
			    	protected void onPostExecute(ReturnAuthcodeInfo returnAuthcode) {
			    		super.onPostExecute(returnAuthcode);
			    		
			    		if(returnAuthcode == null){
			    			Toast.makeText(context, getString(R.string.pass_not_success), Toast.LENGTH_SHORT).show();
			    		}else{
			    			// 200 shows the success toast and closes the screen; 400010, 400016
			    			// and 400019 each show their own string resource; any other code shows
			    			// nothing.
			    			if(returnAuthcode.getResult() == 200){
			    				Toast.makeText(context, getString(R.string.pass_amend_success), Toast.LENGTH_SHORT).show();
			    				finish();
			    			}else if(returnAuthcode.getResult() == 400010){
			    				Toast.makeText(context, getString(R.string.login_not_empty), Toast.LENGTH_SHORT).show();
			    			}else if(returnAuthcode.getResult() == 400016){
			    				Toast.makeText(context, getString(R.string.password_error), Toast.LENGTH_SHORT).show();
			    			}else if(returnAuthcode.getResult() == 400019){
			    				Toast.makeText(context, getString(R.string.pass_not_empty), Toast.LENGTH_SHORT).show();
			    			}
			    		}
			    	}
			    	
			    }; task.execute();
			}
		}
	};     
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			a_2.b(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	@Override
	public void onDestroy() {
		// Stops the keyboard task from running after the activity is gone.
		if (keyboardTimer != null) {
			keyboardTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			a_2.a(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
