/*
 * Starts an AppDownloader for each download a landing page's WebView asks for, titled by the URL's
 * last path segment. The user agent, MIME type and length are ignored.
 */
package com.es.view;

import android.webkit.DownloadListener;

import com.es.common.AppDownloader;

/**
 * Downloads the files a landing page links to.
 */
final class DownloadHandler implements DownloadListener {

	final LandingPageDialog dialog;

	DownloadHandler(LandingPageDialog landingPageDialog) {
		this.dialog = landingPageDialog;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		new AppDownloader(dialog.context, url);
	}
}
