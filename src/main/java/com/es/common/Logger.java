package com.es.common;

import android.util.Log;

/**
 * Log output of the app-exchange module; debug lines only when AppConfig.debugLogging is set.
 */
public final class Logger {

	public static void debug(String tag, String msg) {
		if (AppConfig.debugLogging) Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String tag, String msg, Exception e) {
		Log.w(tag, msg, e);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
