package com.es.view.resource;

import android.content.Context;

import com.es.common.DateUtil;

/**
 * Strings of the app-exchange views, found by name.
 */
public final class StringResolver {

	public static int networkErrorText(Context context) {
		return DateUtil.getResourceId(context, "string", "exchange_network_break_alert");
	}

	/** The footer's text once no further page comes: a tap on it goes back to the top. */
	public static int loadFailedText(Context context) {
		return DateUtil.getResourceId(context, "string", "exchange_back_to_top");
	}
}
