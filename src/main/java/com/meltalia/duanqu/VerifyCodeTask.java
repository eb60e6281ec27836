/*
 * Sends the typed code, phone, nickname, avatar URL and token data for the account type to the
 * server method named in methodName, and parses a ReturnAuthcodeInfo. On success it saves the
 * returned user with LoginHelper, calls a_2.a with AppState.phoneBindEvent and finishes login
 * through sListener. On 400002 or 400003 it calls sListener.onCancel and shows an error, and the
 * activity stays open for another try.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

final class VerifyCodeTask extends AsyncTask {

	/**
	 * expiresIn and accessToken carry what SendAuthCodeTask chose for the account type, e.g. "0"
	 * and "0" for type "2"; isMobileUse is always 0.
	 */
	VerifyCodeTask(PhoneBindingActivity activity, String code,String mobile, String nickName, String userFace, String expiresIn,
			String accessToken, String methodName, ProgressDialog dialog) {
		this.activity = activity;
		this.code = code;
		this.mobile = mobile;
		this.nickName = nickName;
		this.userFace = userFace;
		this.expiresIn = expiresIn;
		this.accessToken = accessToken;
		this.methodName = methodName;
		this.dialog = dialog;
		isMobileUse = 0;
	}

	final PhoneBindingActivity activity;
	final String code;
	final String mobile;
	final String nickName;
	final String userFace;
	final String expiresIn;
	final String accessToken;
	final int isMobileUse;
	final String methodName;
	final ProgressDialog dialog;
	
	@Override
	protected final Object doInBackground(Object[]params) {

		// Integer.valueOf throws NumberFormatException for a non-numeric AppState.userId, which
		// fails the task before any request.
		int apiType = Integer.valueOf(AppState.userId);
        String serviceName = ServiceLocator.getService("userService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("code", code);//验证码
        requestInfo.addProperty("apiType", AppState.userId);//登录用户的账号类型：1腾讯微博，2新浪微博，3人人网
    	requestInfo.addProperty("apiUserId", AppState.userAccount);//第三方账号的用户ID
        requestInfo.addProperty("mobile", mobile);//手机号
        
        requestInfo.addProperty("nickName", nickName);//昵称
        requestInfo.addProperty("userFace", userFace);//头像
        // Type 1 adds expiry and access token. Type 2 sends the activity's token and tokenSecret
        // instead of the constructor values. Every other type, including 3, sends expiresIn and
        // accessToken.
        if (apiType == 1) {
        	requestInfo.addProperty("expiresIn", expiresIn);//token有效期
            requestInfo.addProperty("accessToken", accessToken);
            requestInfo.addProperty("clientId", expiresIn);
		} else if (apiType == 2) {
			requestInfo.addProperty("token", activity.token);
            requestInfo.addProperty("tokenSecret", activity.tokenSecret);
		} else {
			requestInfo.addProperty("expiresIn", expiresIn);//token有效期
			requestInfo.addProperty("accessToken", accessToken);
		}
        
        requestInfo.addProperty("isMobileUse", String.valueOf(isMobileUse));

        // Only types other than 1 and 2 add refresh_token, with the fixed value "0".
        if (apiType != 1 && apiType != 2) {
        	requestInfo.addProperty("refresh_token", "0");
        }
        // Same header format as the code request: account type and device info joined with "|".
        String requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName, methodName, "user");
        String requestResult = RequestExecutor.requestAndParse(activity, serviceName, requestXml);
        // A null reply becomes a null result, which onPostExecute reports with the inner_wrong
        // message.
        if (requestResult == null) return null;
        Gson gson = GsonFactory.createGson();
        return gson.fromJson(requestResult.trim(), ReturnAuthcodeInfo.class);
	}

	@Override
	protected final void onPostExecute(Object result) {
		
		ReturnAuthcodeInfo returnAuthcodeInfo = (ReturnAuthcodeInfo) result;
		super.onPostExecute(returnAuthcodeInfo);
		// Dismissed before the result is inspected, so the dialog closes on every outcome,
		// including null.
		activity.dismissDialog(dialog);
		if (returnAuthcodeInfo != null) {
			User user = returnAuthcodeInfo.getObject();
			if (returnAuthcodeInfo.getResult() == ResultCode.SUCCESS.getCode()) {
				
				int userId = Integer.valueOf(AppState.userId);
				String userAccount = AppState.userAccount;
				// The constructor's expiresIn and accessToken are saved as clientId and
				// refreshToken together with the returned user.
				String clientId = expiresIn;
				String refreshToken = accessToken;
				String mobile = activity.token;
				LoginHelper.saveLoginUser(activity, user, userId, userAccount, clientId, refreshToken);
				
		        a_2.a(activity, AppState.phoneBindEvent);
				
				LoginHelper loginHelper = new LoginHelper();
				// sListener is used once for finishLogin and then cleared, so no later event
				// reaches it.
				loginHelper.finishLogin(activity, PhoneBindingActivity.sListener);
				PhoneBindingActivity.sListener = null;
				
			} else if (returnAuthcodeInfo.getResult() == 400002) {
				if (PhoneBindingActivity.sListener != null) {
					PhoneBindingActivity.sListener.onCancel();
				}
				Toast.makeText(activity, activity.getString(R.string.wrong_phone_num), Toast.LENGTH_SHORT).show();
			
			} else if (returnAuthcodeInfo.getResult() == 400003) {
				if (PhoneBindingActivity.sListener != null) {
					PhoneBindingActivity.sListener.onCancel();
				}
				Toast.makeText(activity, activity.getString(R.string.wrong_authcode),Toast.LENGTH_SHORT).show();
			}
		} else {
			// A null result, e.g. when the request returned nothing, gets the generic inner_wrong
			// message.
			Toast.makeText(activity, activity.getString(R.string.inner_wrong), Toast.LENGTH_SHORT).show();
		}
	}
}
