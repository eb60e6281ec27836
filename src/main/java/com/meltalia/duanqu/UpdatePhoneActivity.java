/*
 * Runs the screen that binds or changes the user's phone number through SMS verification. The user
 * enters an 11-character number and taps the code button, which asks the server for a code and, on
 * success, starts a 60-second countdown thread. The send button checks the inputs and posts the
 * number and code to the user service's updateMobile call. On success it stores the phone locally,
 * then either opens the invite screen for the group it was given or returns the number to the
 * caller. The countdown thread and the main-thread handler share `countdownSeconds`: the thread
 * counts it down and the handler shows it and resets it.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.session.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.fans.UserApi;

import java.util.ArrayList;

public class UpdatePhoneActivity extends  AbstractTemplateActivity{
	
	/**
	 * Set to true as soon as a code request passes the local checks, before the server answers,
	 * and never set back to false. The send button refuses to submit until it is true.
	 */
	private boolean codeRequested = false;//是否已经有了点击获取验证码记录
	
	private EditText phoneEditText,authCodeEditText;
	
	private Button getAuthCodeButton,sendButton,cancelButton;
	
	TextView countdownText;
	
	LinearLayout deadTimeLayout;
	
	/**
	 * Optional number to prefill. When it is non-empty, the success and failure messages use the
	 * "change binding" wording.
	 */
	String oldNumber;
	
	/**
	 * 0 (the default when the extra is absent) means no group, so a successful bind returns a
	 * result to the caller instead of opening the invite screen.
	 */
	int groupId;
	
	ArrayList<Integer> membersIdList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.update_phone_view);
        
        oldNumber = getIntent().getStringExtra("oldNumber");
        
        groupId = getIntent().getIntExtra("groupId", 0);
        
        membersIdList = getIntent().getIntegerArrayListExtra("membersIdList");
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.title_phone_binding);
        
        ((Button)findViewById(R.id.rightBtn)).setVisibility(View.INVISIBLE);
        
        ((Button)findViewById(R.id.leftBtn)).setOnClickListener(backClickListener);
        
        phoneEditText = (EditText)findViewById(R.id.phone_number_et);
        phoneEditText.requestFocus();
        if(oldNumber!=null)phoneEditText.setText(oldNumber);
        
        authCodeEditText = (EditText)findViewById(R.id.authcode_et);
        
        getAuthCodeButton = (Button)findViewById(R.id.get_authCode_btn);
        getAuthCodeButton.setOnClickListener(getAuthCodeClickListener);
        
        sendButton = (Button)findViewById(R.id.send_btn);
        sendButton.setOnClickListener(sendClickListener);
        
        cancelButton = (Button)findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        countdownText = (TextView)findViewById(R.id.show_deadline_time);
        
        deadTimeLayout = (LinearLayout)findViewById(R.id.dead_time_layout);
    }
	
	/**
	 * Shared between the countdown thread, which decrements it once a second, and the handler,
	 * which displays it and resets it to 60.
	 */
	int countdownSeconds = 60;//倒数合计60秒
	
	Thread countdownThread;
	
	OnClickListener sendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in a fixed order, and the first failure shows its message and stops: code
			// not requested yet, empty number, length not exactly 11, empty code. Only the length
			// of the number is checked.
			String authCode = authCodeEditText.getText().toString();
			final String mobile = phoneEditText.getText().toString();
			if(!codeRequested){//没有获取验证码
				Toast.makeText(UpdatePhoneActivity.this, getString(R.string.please_get_authcode), Toast.LENGTH_SHORT).show();
			}else if(mobile.equals("")){
				Toast.makeText(UpdatePhoneActivity.this, getString(R.string.phone_num_can_not_be_null), Toast.LENGTH_SHORT).show();
			}else if(mobile.length()!=11){//如果输入的值不是手机号
				Toast.makeText(UpdatePhoneActivity.this, getString(R.string.wrong_phone_num), Toast.LENGTH_SHORT).show();
			}else if(authCode.equals("")){//验证码为空
				Toast.makeText(UpdatePhoneActivity.this, getString(R.string.enter_the_authcode), Toast.LENGTH_SHORT).show();
			}else{
				final String code = authCode;
				// The network call runs in doInBackground, off the UI thread, and the reply is
				// handled in onPostExecute on the UI thread.
				new AsyncTask<Void,Void,ReturnSimpleInfo>(){
					@Override
					protected ReturnSimpleInfo doInBackground(Void... params) {
						String serviceUrl = ServiceLocator.getServiceUrl("userService");
						RequestInfo requestInfo = new RequestInfo();
						requestInfo.addProperty("mobile", mobile);
						requestInfo.addProperty("code", code);
						// Builds the request envelope for the updateMobile operation of the "user"
						// service, using the user id and a "userId|deviceInfo" string.
						String requestXml = requestInfo.getRequestXml(AppState.userId, AppState.userId + "|" + AppState.deviceInfo, serviceUrl, "updateMobile", "user");
						String response = RequestExecutor.post(UpdatePhoneActivity.this, serviceUrl, requestXml);
						// A null response becomes a null result, which onPostExecute ignores, so
						// nothing is shown to the user.
						return response == null ? null
								: GsonFactory.getGson().fromJson(response.trim(), ReturnSimpleInfo.class);
					}
					@Override
					protected void onPostExecute(ReturnSimpleInfo simpleinfo) {
						if(simpleinfo!=null){
							// Only 200 counts as success. Any other result shows the bind-failed
							// or change-failed message and leaves the screen open for another try.
							if(simpleinfo.getResult()==200){
								int msgId = R.string.binding_phone_success;
								if(oldNumber!=null&&!oldNumber.equals("")){
									msgId = R.string.change_binding_phone_success;
								}
								Toast.makeText(UpdatePhoneActivity.this, getString(msgId), Toast.LENGTH_SHORT).show();
								
								// Saves the new number into the local login state so that later
								// screens see it.
								LoginStateStore store = new LoginStateStore(UpdatePhoneActivity.this);
								store.savePhone(mobile);
								store.close();
								
								// With a group id, the invite screen opens with the same member
								// list. Without one, result code 103 and a "phoneNumber" extra go
								// back to the caller. In both cases this screen then finishes.
								if(groupId!=0){
									Intent intent = new Intent(UpdatePhoneActivity.this,PrivateLetterInviteActivity.class);
									intent.putExtra("groupId", groupId);
									intent.putIntegerArrayListExtra("membersIdList", membersIdList);
									startActivity(intent);
								}else{
									Intent intent = new Intent();
									intent.putExtra("phoneNumber",mobile);
									setResult(103, intent);
								}
								finish();
							}else{
								int msgId = R.string.binding_phone_fail;
								if(oldNumber!=null&&!oldNumber.equals("")){
									msgId = R.string.change_binding_phone_fail;
								}
								Toast.makeText(UpdatePhoneActivity.this, getString(msgId), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}.execute();
			}
		}
	};
	
	
	OnClickListener getAuthCodeClickListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			final String phoneNumber = phoneEditText.getText().toString();
			if(phoneNumber.equals("")){//对应手机号没有任何输入，弹出提示，请输入手机号码，并获取验证码
				Toast.makeText(UpdatePhoneActivity.this, getString(R.string.phone_num_can_not_be_null), Toast.LENGTH_SHORT).show();
			}else if(phoneNumber.length()!=11){//手机号码有输入，若不为11位数，弹出提示，请正确输入手机号
				Toast.makeText(UpdatePhoneActivity.this, getString(R.string.wrong_phone_num), Toast.LENGTH_SHORT).show();
			}else{
				// Set before the request, so a failed request still lets the send button go on to
				// its next checks.
				codeRequested = true;
				new AsyncTask<Void, Void, ReturnSimpleInfo>(){
					@Override
					protected ReturnSimpleInfo doInBackground(Void... params) {
						return UserApi.sendRegisterCode(UpdatePhoneActivity.this,phoneNumber);
					}
					@Override
					protected void onPostExecute(ReturnSimpleInfo info) {
						super.onPostExecute(info);
						if(info != null){
							int result = info.getResult();
							if(result == ResultCode.SUCCESS.getCode()){
								Toast.makeText(UpdatePhoneActivity.this, getString(R.string.send_verifyNum), Toast.LENGTH_SHORT).show();
								// The countdown layout is shown already reading 60, and the thread
								// then lowers it once a second.
								deadTimeLayout.setVisibility(View.VISIBLE);//显示倒数计时布局
								countdownText.setText(Integer.toString(countdownSeconds));
								countdownThread = new Thread(new Runnable() {
									@Override
									public void run() {
										// Each pass sleeps one second, decrements the counter and
										// posts message 1 to refresh the text. From 60 it takes 60
										// passes to reach 0, and then message 2 restores the
										// button. If interrupted while sleeping, the thread
										// returns without sending message 2.
										while(countdownSeconds!=0){
											try {
												countdownThread.sleep(1000);
											} catch (InterruptedException e) {
												return;
											}
											countdownSeconds--;
											Message msg = countdownHandler.obtainMessage(1);
											countdownHandler.sendMessage(msg);
										}
										Message msg = countdownHandler.obtainMessage(2);
										countdownHandler.sendMessage(msg);
									}
								});
								// The thread was just created and not started, so isAlive is false
								// and join returns at once. The thread therefore always starts
								// here.
								if(!countdownThread.isAlive()){//如果线程未运行
									try {
										countdownThread.join();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									countdownThread.start();//开始线程
								}
							}else{
								// This one result code gets its own "number already exists"
								// message. Every failure, with or without a message, sends message
								// 2 so the button becomes usable again.
								if(result == 400018){
									Toast.makeText(UpdatePhoneActivity.this, getString(R.string.phone_num_exist), Toast.LENGTH_SHORT).show();
								}
								Message msg = countdownHandler.obtainMessage(2);//更改显示为获取验证码，并恢复状态
								countdownHandler.sendMessage(msg);
							}
						}else{
							Message msg = countdownHandler.obtainMessage(2);//更改显示为获取验证码，并恢复状态
							countdownHandler.sendMessage(msg);
						}
					}
				}.execute();
				//点击获取验证码时，获取验证码按钮变灰（不可用状态）,实现倒计时
				getAuthCodeButton.setBackgroundResource(R.drawable.btn_unavailable);
				getAuthCodeButton.setClickable(false);
			}
		}
	};
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views. Message 1 refreshes the countdown text, and
	 * message 2 resets the counter and re-enables the code button.
	 */
	Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				countdownText.setText(Integer.toString(countdownSeconds));
				break;
			case 2:
				// Resetting to 60 lets the next code request start a full countdown.
				countdownSeconds = 60;//恢复倒数计数
				deadTimeLayout.setVisibility(View.GONE);// 隐藏倒数计时布局，显示获取验证码布局
				getAuthCodeButton.setBackgroundResource(R.drawable.register_btn);
				getAuthCodeButton.setClickable(true);
				break;
			}
		}
	};
	
	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics session tracker; onPause below reports the matching
		// pause.
		ActivityTracker.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Interrupting wakes the sleeping countdown thread so that it exits. Removing queued
		// messages keeps pending countdown updates from reaching views after the screen is
		// destroyed.
		if(countdownThread != null){
			countdownThread.interrupt();
		}
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
