/*
 * Wraps the caller's listener for a preload. The cached page is reported first, and a live request
 * follows it.
 */
package com.es.exchange;

import com.es.model.AdItem;

import java.util.List;

/**
 * Proxy of granular callback for processing preload ads.
 */
final class PreloadCallback implements PromoterListener {
	final AdRequest son;
	private final PromoterListener userCallback;
	
	PreloadCallback(AdRequest son, PromoterListener userCallback) {
		this.son = son;
		this.userCallback = userCallback;
	}
	@Override
	public final void onResult(int code, List<AdItem> promoters) {
		AdRequest.RequestThread userThread = null;
		// When the cached read fails, the live request reports to the caller. Otherwise the caller
		// gets the cached list and the live request runs without a callback.
		if(code != 1) {
			userThread = son.new RequestThread(userCallback, 0);		
		} else {
			userCallback.onResult(code, promoters);
			userThread = son.new RequestThread(null, 0);
		}
		userThread.start();
	}
}
