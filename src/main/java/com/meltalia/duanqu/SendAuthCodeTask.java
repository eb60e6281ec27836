/*
 * Background step shared by getting a code and submitting. Mode 0 posts a sendRegistrationCode
 * request built from AppState and the phone, and parses the reply. Mode 1 makes no request and
 * yields result 200. On 200, onPostExecute shows the countdown and starts CountdownRunnable, and
 * in mode 1 then starts VerifyCodeTask for the current account type. Other results show the server
 * message or a confirm dialog, or reset the button through handler message 2.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

final class SendAuthCodeTask extends AsyncTask {

	/**
	 * Mode 0 requests a code and any other mode skips straight to verification; isMobileUse is
	 * sent as its decimal string, and only in mode 0.
	 */
	SendAuthCodeTask(PhoneBindingActivity activity, int mode, String phone, int isMobileUse) {
		this.activity = activity;
		this.mode = mode;
		this.phone = phone;
		this.isMobileUse = isMobileUse;
	}

	final int mode;
	final String phone;
	final int isMobileUse;
	final PhoneBindingActivity activity;

	@Override
	protected final Object doInBackground(Object[]params) {
		if (mode == 0) {//发送验证码
            String serviceName = ServiceLocator.getService("userService");
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.addProperty("mobile", phone);//手机号
            requestInfo.addProperty("apiType", AppState.userId);//登录用户的账号类型：1腾讯微博，2新浪微博，3人人网
        	requestInfo.addProperty("apiUserId", AppState.userAccount);//第三方账号的用户ID
			requestInfo.addProperty("isMobileUse", String.valueOf(isMobileUse));
            // The second argument joins account type and device info with "|", e.g. type "3" gives
            // "3|" followed by AppState.deviceInfo.
            String requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName, "sendRegistrationCode", "user");
            String requestResult = RequestExecutor.requestAndParse(activity, serviceName, requestXml);
            // A null reply reaches onPostExecute as null, which sends message 2 so the button
            // works again.
            if (requestResult == null) return null;
            Gson gson = GsonFactory.createGson();
            return gson.fromJson(requestResult.trim(), ReturnSimpleInfo.class);
		} else {//提交绑定时不再发送验证码，直接视为成功
			ReturnSimpleInfo returnSimpleInfo = new ReturnSimpleInfo();
			returnSimpleInfo.setResult(200);
			return returnSimpleInfo;
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		ReturnSimpleInfo returnSimpleInfo = (ReturnSimpleInfo) result;
		if (returnSimpleInfo != null) {
			int code = returnSimpleInfo.getResult();
			if (code == 200) {
				activity.deadlineLayout.setVisibility(View.VISIBLE);
				activity.freeMessageView.setVisibility(View.GONE);
				activity.deadlineTimeView.setText(Integer.toString(activity.countdownSeconds));
				
				// Keeps a single countdown: while the old thread is alive, a new success only
				// redraws the current count. join returns at once here because the new thread has
				// not been started.
				if (activity.countdownThread == null || !activity.countdownThread.isAlive()) {
					activity.countdownThread = new Thread(new CountdownRunnable(this));
					try {
						activity.countdownThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.countdownThread.start();
				}
				// Only mode 1 goes on to verification. Type "2" passes "0" for expiry and token
				// because VerifyCodeTask reads that type's token pair from the activity. Type "3"
				// sends expires as text, e.g. 0 becomes "0". Any other type starts nothing.
				if (mode == 1) {
					if (AppState.userId.equals("1")) {
						ProgressDialog progressDialog = activity.showProgressDialog(R.string.check_authcode);
						new VerifyCodeTask(activity, activity.authCode, phone, activity.userName, activity.avatarUrl, activity.expiresIn,
								activity.accessTokenForTencent, "checkTencentVerificationCode", progressDialog).execute();
					
					} else if (AppState.userId.equals("2")) {
						ProgressDialog progressDialog = activity.showProgressDialog(R.string.check_authcode);
						new VerifyCodeTask(activity, activity.authCode, phone, activity.userName, activity.avatarUrl, "0",
								"0", "checkSinaVerificationCode", progressDialog).execute();
					} else if (AppState.userId.equals("3")) {
						ProgressDialog progressDialog = activity.showProgressDialog(R.string.check_authcode);
						new VerifyCodeTask(activity, activity.authCode, phone, activity.userName, activity.avatarUrl, 
								""+activity.expires, activity.accessToken, "checkRenRenVerificationCode", progressDialog).execute();
					}
				}
			} else if (code == 400002) {
				Toast.makeText(activity, returnSimpleInfo.getMsg(), Toast.LENGTH_SHORT).show();
				
				Message message = activity.handler.obtainMessage(2);
				activity.handler.sendMessage(message);
			} else if (code == 400001) {
				Toast.makeText(activity, returnSimpleInfo.getMsg(), Toast.LENGTH_SHORT).show();

				Message message = activity.handler.obtainMessage(2);
				activity.handler.sendMessage(message);
			} else if (code == 400011){
				new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.binding_exist_number))
					.setMessage(activity.getString(R.string.binding_again))
					.setPositiveButton(activity.getString(R.string.sure), new ResendCodeListener(this))
					.setNegativeButton(activity.getString(R.string.cancle), new DialogCancelListener(this)).create().show();
			} else {
				// Any other code, like a null result below, resets the button without telling the
				// user.
				activity.handler.sendEmptyMessage(2);
			}
		} else {
			activity.handler.sendEmptyMessage(2);
		}
		super.onPostExecute(result);
	}
}
