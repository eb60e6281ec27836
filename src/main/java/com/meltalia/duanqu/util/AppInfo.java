/*
 * Reads the app's version name from the package manager and builds a device string from the model,
 * OS release and telephony device id, joined by slashes.
 */
package com.meltalia.duanqu.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 应用信息工具
 */
public final class AppInfo {

	/**
	 * 获取应用的版本号
	 * 
	 * @param context
	 *            Activity
	 * @return 版本号，获取失败时为空串
	 */
	public static String getAppVersionName(final Context context) {
		// Any exception, or a null or empty versionName, gives an empty string rather than null.
		String id = "";
		try {
			id = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			if (id == null || id.length() <= 0) {
				id = "";
			}
		}
		catch (Exception e) {
			id = "";
		}
		return id;
	}

	/**
	 * 获取手机型号、系统版本和IMEI码
	 */
	public static String getDeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder builder = new StringBuilder();
		builder.append(Build.MODEL).append("/").append(
				Build.VERSION.RELEASE).append("/").append(tm.getDeviceId());

		return builder.toString();
	}
}
