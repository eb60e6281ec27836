package com.es.view.resource;

import android.content.Context;

import com.es.common.DateUtil;

/**
 * Animations of the app-exchange views, found by name.
 */
public final class AnimResolver {

	/** The endless rotation of a loading icon. */
	public static int rotateAnimId(Context context) {
		return DateUtil.getResourceId(context, "anim", "exchange_progressbar");
	}
}
