package com.es.common;

import android.content.Context;

import com.es.exchange.AdRequest;
import com.es.model.AdItem;

/**
 * The download started straight from a list row, without the confirmation dialog.
 */
public final class FriendlyDownloader extends AppDownloader {

	public FriendlyDownloader(Context context, AdItem item, int index, int type, AdRequest request) {
		super(context, item, type, index, request);
	}
}
