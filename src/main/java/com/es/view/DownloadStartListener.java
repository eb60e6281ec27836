/*
 * WebView download listener that hands downloads started in WebViewActivity to AppDownloader,
 * using the activity's context.
 */
package com.es.view;

import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.es.common.AppDownloader;

/**
 * 广告下载提交侦听
 *
 */
final class DownloadStartListener implements DownloadListener {

	final WebViewActivity activity;

	DownloadStartListener(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// An empty URL, or a content length of zero or less, skips the download entirely.
		if (!TextUtils.isEmpty(url) && contentLength > 0) {
			new AppDownloader(activity.context, url);// 提交广告下载
		}
	}
}
