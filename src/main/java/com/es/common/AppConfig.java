package com.es.common;

/**
 * Settings of the app-exchange module. The parser (AdRequest) overwrites some of them from the
 * server's reply.
 */
public final class AppConfig {

	/** The ad server's address: the "duanqu.server" system property + "/exchange". */
	public static String[] serverUrls = { System.getProperty("duanqu.server", "http://localhost:8080") + "/exchange" };

	public static String sdkVersion = "1.0";
	public static String protocolVersion = "1";
	public static String logTag = "exchange";
	/** Cache folder under the external storage (or the app's cache folder). */
	public static String cachePath = "/exchange/cache";

	/** Confirm downloads with a plain alert instead of the detail dialog. */
	public static boolean useSimpleDownloadDialog = false;
	/** Show ads only on a Chinese system. */
	public static boolean restrictByLanguage = false;
	/** Drop ads whose apps are installed (set by the server). */
	public static boolean filterInstalled = false;
	/** Show the app size in the download dialog (set by the server). */
	public static boolean showSize = false;
	public static boolean fullScreenTheme = false;
	/** Show the loading indicator while the list loads. */
	public static boolean pagerEnabled = true;
	public static boolean debugLogging = false;
	/** Keep the host container's height as laid out. */
	public static boolean fixedHeight = false;
	public static boolean fullScreen = false;

	/** Refresh interval in ms (set by the server). */
	public static int interval = 0;
	/**
	 * Rows a list's container is sized to: fewer than a page, else the footer shows while the
	 * first row does too, and the list counts as all on screen and never pages.
	 */
	public static int maxVisibleItems = 5;
	public static int itemHeightDp = 64;
}
