/*
 * Registers the app with the WeChat SDK for every broadcast this receiver gets, creating a new API
 * object each time.
 */
package com.meltalia.duanqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
 
	@Override
	public void onReceive(final Context context, Intent intent) {
	    // 将该app注册到微信
		WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WECHAT_APP_ID");
	}
}
