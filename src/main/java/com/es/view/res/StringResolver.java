package com.es.view.res;

import android.content.Context;

/**
 * The list footer's text once no further page comes.
 */
public final class StringResolver {

	public static int getNoMoreText(Context context) {
		return com.es.view.resource.StringResolver.loadFailedText(context);
	}
}
