package com.es.view.resource;

import android.content.Context;

import com.es.common.DateUtil;

/**
 * Ids of the views the app-exchange lists and dialogs share, found by name.
 */
public final class IdResolver {

	/** The close button of the full-screen dialogs. */
	public static int closeId(Context context) {
		return DateUtil.getResourceId(context, "id", "exchange_close");
	}

	/** The text of a list's "more" footer. */
	public static int textId(Context context) {
		return DateUtil.getResourceId(context, "id", "exchange_banner_more_txt");
	}

	/** The spinning loading icon. */
	public static int iconId(Context context) {
		return DateUtil.getResourceId(context, "id", "exchange_pb");
	}

	/** The action button of an ad row. */
	public static int actionId(Context context) {
		return DateUtil.getResourceId(context, "id", "exchange_ad_action_btn");
	}
}
