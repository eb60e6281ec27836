/*
 * Reads device, app and network facts, and stores one preference: the time the preloaded first
 * page was saved. Each method queries the system afresh from the context it is given. Only
 * getPreloadTime and savePreloadTime share state, through the private preferences file. Several
 * lookups catch their expected failure and return a fallback such as null, false, an empty string
 * or zeros.
 */
package com.es.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Date;
import java.util.Locale;

/**
 * Device, app and network facts for the app-exchange module.
 */
public final class ViewUtil {

	/**
	 * Preferences file for the preload time, read and written under the key PRELOAD_TIME.
	 */
	private static final String PREFS = "EXCHANGE_SETTINGS";

	/** The app's key at the ad server: manifest meta-data UMENG_APPKEY. */
	public static String getAppKey(Context context) {
		return getMetaData(context, "UMENG_APPKEY");
	}

	/**
	 * Null when the app has no meta-data, when the key is absent, or when the package cannot be
	 * found.
	 */
	static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isInstalled(String packageName, Context context) {
		// A null or empty name counts as not installed, without asking the package manager.
		if (packageName == null || packageName.length() == 0) return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Ads are shown on a Chinese system only. */
	public static boolean isLocaleAllowed(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language is compared, so any Chinese region passes.
		return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
	}

	/** When the preloaded first page was stored. */
	public static Date getPreloadTime(Context context) {
		// Before the first save the default 0 gives the epoch, so the preload looks very old.
		return new Date(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("PRELOAD_TIME", 0));
	}

	public static void savePreloadTime(Context context, Date date) {
		// commit() writes synchronously and blocks the caller until the file is stored.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("PRELOAD_TIME", date.getTime()).commit();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Screen size in pixels, "WIDTHxHEIGHT". */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** The network type ("Wi-Fi", "2G/3G" or "Unknown") and, for mobile networks, its subtype. */
	public static String[] getAccess(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) return new String[] { "Unknown", "" };
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return new String[] { "Wi-Fi", "" };
		// Any type other than Wi-Fi falls through to here and is labeled "2G/3G", together with
		// its subtype name, for example "LTE".
		return new String[] { "2G/3G", info.getSubtypeName() };
	}

	public static String getCarrier(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	/** The last known position {latitude, longitude}; {0, 0} when none is known or allowed. */
	public static double[] getLocation(Context context) {
		try {
			// The passive provider only reuses fixes that other apps requested. Without location
			// permission it throws the SecurityException caught below.
			Location l = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (l != null) return new double[] { l.getLatitude(), l.getLongitude() };
		} catch (SecurityException e) {
			Logger.debug(AppConfig.logTag, "no location permission");
		}
		return new double[] { 0, 0 };
	}

	public static String getCpu() {
		// The first entry is the device's preferred ABI.
		return Build.SUPPORTED_ABIS[0];
	}

	public static int toPixels(int dp, Context context) {
		// For example, 64 dp at density 2.0 gives 128 px; the cast to int drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean hasPermission(Context context, String permission) {
		// Checks the calling process or this app, so within its own process it answers for the app
		// itself.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
