package com.es.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers of the app-exchange module: dates, sizes, resources by name, launching.
 */
public final class DateUtil {

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/** The id of the resource of the given type ("layout", "id", ...) and name; 0 when missing. */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The channel the app was published through: manifest meta-data UMENG_CHANNEL. */
	public static String getChannel(Context context) {
		return ViewUtil.getMetaData(context, "UMENG_CHANNEL");
	}

	public static String getTimezone(Context context) {
		return TimeZone.getDefault().getID();
	}

	/** Local date and time, "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Local time for the list footer, "MM-dd HH:mm". */
	public static String now() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** The size label of an app: the exchange_size string over the size in bytes. */
	public static String formatSize(Context context, long size) {
		return context.getString(getResourceId(context, "string", "exchange_size"), Formatter.formatFileSize(context, size));
	}

	/**
	 * Opens an installed app's target: a component ("package/class") or else a URI.
	 */
	public static void launch(Context context, String target) {
		ComponentName component = ComponentName.unflattenFromString(target);
		Intent intent = component != null ? new Intent().setComponent(component) : new Intent(Intent.ACTION_VIEW, Uri.parse(target));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
