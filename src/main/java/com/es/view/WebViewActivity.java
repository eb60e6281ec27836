/*
 * Activity that shows an ad web page in a WebView, configured by a DialogConfig parcel read from
 * the "configs" intent extra. onCreate applies theme, orientation and full-screen flags, and
 * resolves layout, view and drawable ids by name. It then wires an optional action bar of close,
 * refresh, back and forward buttons, sets up caching and the WebView clients, and loads the page.
 * The page comes from the "url_key" extra or, when that is empty, from the static loader through a
 * WebViewLoadListener. The listener and client classes in this package read the package-private
 * fields webView, context, loadingView, progressBar and config.
 */
package com.es.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.es.common.AppConfig;
import com.es.common.DateUtil;
import com.es.common.Logger;
import com.es.common.ViewUtil;
import com.es.exchange.AdRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 广告Web视图Activity
 * 
 */
public class WebViewActivity extends Activity {

	private static final String logTag = WebViewActivity.class.getName();
	/**
	 * Used only when the intent carries no URL; its load call receives this activity's context and
	 * a WebViewLoadListener.
	 */
	private static AdRequest loader;

	WebView webView;

	Context context;

	ViewGroup loadingView;
	ProgressBar progressBar;

	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView closeButton;
	private ImageView refreshButton;

	private View actionBar;

	private ViewGroup mainLayout;

	/**
	 * Read from the intent at the start of onCreate. Its showActionBar flag decides whether the
	 * navigation buttons are assigned at all.
	 */
	DialogConfig config;

	String url;

	private int actionBarId;
	private int layoutId;
	private int webViewId;
	private int loadingViewId;
	private int cancelId;
	private int refreshId;
	private int nextId;
	private int nextDrawable;
	private int nextNoDrawable;
	private int preId;
	private int preDrawable;
	private int preNoDrawable;
	private int progressId;
	private int mainLayoutId;

	/**
	 * Gives each direction its enabled or disabled arrow image and makes the button clickable only
	 * when the WebView can move that way. For example, on the first page the back button shows
	 * preNoDrawable and ignores taps. It needs the button fields, which are only set when
	 * config.showActionBar is true.
	 */
	protected final void updateNavigationButtons() {
		if (webView.canGoBack()) {
			backButton.setImageResource(preDrawable);
			backButton.setClickable(true);
		} else {
			backButton.setImageResource(preNoDrawable);
			backButton.setClickable(false);
		}

		if (webView.canGoForward()) {
			forwardButton.setImageResource(nextDrawable);
			forwardButton.setClickable(true);
		} else {
			forwardButton.setImageResource(nextNoDrawable);
			forwardButton.setClickable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The "configs" extra is required: the next line dereferences config without a null check.
		config = this.getIntent().getParcelableExtra("configs");

		// The theme is set before super.onCreate and before any content view exists.
		if (!config.customTheme) {
			setTheme(android.R.style.Theme);
		}

		super.onCreate(savedInstanceState);
		context = this;

		// Orientation 1 locks portrait and 2 locks landscape; any other value leaves the requested
		// orientation unchanged.
		switch (config.orientation) {
		case 1:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case 2:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}

		// requestWindowFeature has to run before content is added, and setContentView comes later
		// in this method.
		if (AppConfig.fullScreen) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// init IDs

		layoutId = DateUtil.getResourceId(context, "layout", "exchange_clould_dialog");
		// Ids are resolved by resource type and name at runtime through DateUtil.getResourceId, so
		// the layout, views and drawables must exist in the app's resources under exactly these
		// names.
		loadingViewId = DateUtil.getResourceId(context, "id", "exchange_loading_view");
		webViewId = DateUtil.getResourceId(context, "id", "webView");
		cancelId = DateUtil.getResourceId(context, "id", "exchange_cancel");
		refreshId = DateUtil.getResourceId(context, "id", "exchange_reflesh");
		preId = DateUtil.getResourceId(context, "id", "exchange_pre");
		nextId = DateUtil.getResourceId(context, "id", "exchange_next");
		mainLayoutId = DateUtil.getResourceId(context, "id", "exchange_web_main");
		progressId = DateUtil.getResourceId(context, "id", "exchange_loading_progress");
		actionBarId = DateUtil.getResourceId(context, "id", "exchange_actionBar");

		preDrawable = DateUtil.getResourceId(context, "drawable", "exchange_pre");
		preNoDrawable = DateUtil.getResourceId(context, "drawable", "exchange_pre_no");
		nextDrawable = DateUtil.getResourceId(context, "drawable", "exchange_next");
		nextNoDrawable = DateUtil.getResourceId(context, "drawable", "exchange_next_no");

		setContentView(layoutId);
		setContentView(layoutId);

		// Views are looked up only after the content view is set; the client classes then reach
		// loadingView and progressBar through these fields.
		loadingView = (ViewGroup) findViewById(loadingViewId);
		webView = (WebView) findViewById(webViewId);
		mainLayout = (ViewGroup) findViewById(mainLayoutId);
		progressBar = (ProgressBar) findViewById(progressId);
		actionBar = findViewById(actionBarId);

		if (!this.config.showActionBar) {
			actionBar.setVisibility(View.GONE);
		}

		// The button fields and their listeners are set only here, so with the action bar off they
		// stay null.
		if (config.showActionBar) {
			closeButton = (ImageView) findViewById(cancelId);
			closeButton.setOnClickListener(new CloseClickListener(this));

			refreshButton = (ImageView) findViewById(refreshId);
			refreshButton.setOnClickListener(new ReloadClickListener(this));

			backButton = (ImageView) findViewById(preId);
			backButton.setOnClickListener(new BackClickListener(this));

			forwardButton = (ImageView) findViewById(nextId);
			forwardButton.setOnClickListener(new ForwardClickListener(this));
		}

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings appCacheWebSettings = webView.getSettings();
		// Cached resources are used even when expired, and the network is used only when no cached
		// copy exists.
		appCacheWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		Method m;

		// App cache settings are set through reflection
		try {
			// The app cache setters are looked up by reflection, so WebSettings need not declare
			// them at compile time. If any lookup or call throws, the remaining app cache settings
			// in this block are skipped.
			m = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
			m.invoke(appCacheWebSettings, true);
			m = WebSettings.class.getMethod("setAppCachePath", String.class);

			String appCache = null;

			// The cache path is AppConfig.cachePath appended to the external storage root when
			// ViewUtil.hasExternalStorage() is true, and to the app cache directory otherwise. No
			// separator is added, so a root "/sdcard" and a cachePath "/ads" give "/sdcard/ads".
			if (ViewUtil.hasExternalStorage()) {
				appCache = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
						.append(AppConfig.cachePath).toString();
			} else {
				appCache = new StringBuilder(context.getCacheDir().getAbsolutePath()).append(AppConfig.cachePath)
						.toString();
			}

			File cachePath = new File(appCache);

			// Missing directories are created, parents included; the path is passed on whether or
			// not creation succeeded.
			if (!cachePath.exists()) {
				cachePath.mkdirs();
			}

			m.invoke(appCacheWebSettings, appCache);
			m = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
			// The cap is 1024 * 1024 = 1,048,576 bytes; the int argument widens to the method's
			// long parameter when invoked.
			m.invoke(appCacheWebSettings, (1024 * 1024));
		} catch (SecurityException e) {
			Logger.error(logTag, "ClouldDialog DynamicSelectionSetting Error:" + e);
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException is rethrown and ends onCreate. By contrast, the empty
			// NoSuchMethodException handler skips the rest of the cache settings without logging,
			// and the other handlers only log.
			throw e;
		} catch (IllegalAccessException e) {
			Logger.error(logTag, "ClouldDialog DynamicSelectionSetting Error:" + e);
		} catch (InvocationTargetException e) {
			Logger.error(logTag, "ClouldDialog DynamicSelectionSetting Error:" + e);
		}

		// JavaScript is enabled after the cache block, whether or not that block completed.
		appCacheWebSettings.setJavaScriptEnabled(true);
		// All three handlers are attached before any load call below, so progress, page and
		// download events from the first page reach them.
		webView.setWebChromeClient(new ProgressChromeClient(this));

		// Client used to handle rendering events
		webView.setWebViewClient(new WebPageClient(this));

		// Client used to handle download events
		webView.setDownloadListener(new DownloadStartListener(this));

		// A non-empty "url_key" extra is loaded directly. Otherwise the static loader is asked for
		// content, and with no loader nothing is loaded into the WebView.
		url = this.getIntent().getStringExtra("url_key");

		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			if (loader != null) {
				WebViewLoadListener listener = new WebViewLoadListener(this);
				loader.load(context, listener);
			}
		}

	}

}
