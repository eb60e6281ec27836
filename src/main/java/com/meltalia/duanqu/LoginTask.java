/*
 * Runs the Weibo sign-in step for SinaSkipActivity off the UI thread, reading its token,
 * authRequired flag and content. When authRequired is set, it binds the account, caches the
 * binding and shares the content. Otherwise it logs in with the token values. onPostExecute then
 * picks the next step from the result type and code. The activity's token must already be set
 * before execute, which weiboListener ensures.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.cache.PlatformBindingCache;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.auth.WeiboAuthHelper;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.fans.ShareApi;

final class LoginTask extends AsyncTask<Object, Integer, Object> {
	final SinaSkipActivity activity;

	LoginTask(SinaSkipActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;

		if (activity.authRequired) {
			String uid = "" + activity.token.c();
			String accessToken = activity.token.a();
			String expiresIn = "" + activity.token.b();
			ShareApi shareApir = new ShareApi();

			result = shareApir.bindSinaV2(activity, uid, accessToken, expiresIn);
			// Only a success code saves the binding and shares. Any other bind result goes
			// straight to onPostExecute, which shows its message and finishes.
			if (result != null && ((ReturnSimpleInfo) result).getResult() == ResultCode.SUCCESS.getCode()) {

				// save binding
				PlatformBindingCache platformCache = new PlatformBindingCache(activity);

				platformCache.savePlatform(2, uid, expiresIn, accessToken, 0);
				platformCache.close();

				// share content then
				shareApir = new ShareApi();
				// This replaces the bind result, so the user sees the share message and not the
				// binding message.
				result = shareApir.share(activity, activity.content.getId(), activity.content.getType(), 2);
				// the result is handed to onPostExecute as is
				if (result != null && ((ReturnSimpleInfo) result).getResult() == ResultCode.SUCCESS.getCode()) {
				}
			}
		} else {

			LoginHelper loginHelper = new LoginHelper();

			// log in with the weibo token
			result = loginHelper.loginByEmail(activity, "" + activity.token.c(), activity.token.a(), ""
					+ activity.token.b());
		}

		return result;
	}

	protected void onPostExecute(Object result) {
		activity.dismissProgress();

		// A null result closes the screen without any message.
		if (result == null) {
			activity.dismissProgress();
			activity.finish();
		} else {
			if (result instanceof ReturnSimpleInfo) {
				activity.dismissProgress();

				Toast.makeText(activity, ((ReturnSimpleInfo) result).getMsg(), Toast.LENGTH_SHORT).show();

				activity.finish();
			} else if (result instanceof ReturnAuthcodeInfo) {
				ReturnAuthcodeInfo stateInfo = (ReturnAuthcodeInfo) result;

				if (stateInfo == null) {
					activity.dismissProgress();
					activity.finish();
				} else {
					int ret = stateInfo.getResult();
					// On success the KEEP_ON_SUCCESS listener shares the content but leaves the
					// activity open after its toast.
					if (ret == ResultCode.SUCCESS.getCode()) {
						activity.dismissProgress();
						new LoginHelper().finishLogin(activity, activity.new AuthListener(
								SinaSkipActivity.AuthListener.KEEP_ON_SUCCESS));
					} else if (ret == ResultCode.USER_NULL.getCode()) {
						// The progress dialog stays up here, and authCodeListener carries the flow
						// on once user info arrives.
						new WeiboAuthHelper().requestUserInfo(activity.token, activity.authCodeListener);
					} else {
						// Any other code only drops the dialog, so the user stays on the form and
						// can retry.
						activity.dismissProgress();
					}
				}
			}
		}
	}
}
