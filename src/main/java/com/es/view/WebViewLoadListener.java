package com.es.view;

import com.es.exchange.PromoterListener;
import com.es.model.AdItem;

import java.util.List;

/**
 * Opens the first loaded promoter's page in WebViewActivity when it was started without a URL.
 */
final class WebViewLoadListener implements PromoterListener {

	final WebViewActivity activity;

	WebViewLoadListener(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public final void onResult(int code, List<AdItem> items) {
		if (code == 1 && items != null && !items.isEmpty()) {
			activity.url = items.get(0).url;
			activity.webView.loadUrl(activity.url);
		}
	}
}
