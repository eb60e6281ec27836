/*
 * Looks up resource ids by type and name through a static context that init must set before any
 * lookup. A later init replaces that context.
 */
package com.es.common;

import android.content.Context;

/**
 * Finds the app-exchange module's resources by name in the host app; init() gives it the context.
 */
public final class ResourceUtil {

	private static Context context;

	public static void init(Context c) {
		context = c;
	}

	public static int getLayoutId(String name) {
		return DateUtil.getResourceId(context, "layout", name);
	}

	public static int getId(String name) {
		return DateUtil.getResourceId(context, "id", name);
	}

	public static int getViewId(String name) {
		return getId(name);
	}

	public static int getAnimId(String name) {
		return DateUtil.getResourceId(context, "anim", name);
	}

	public static int getDrawableId(String name) {
		return DateUtil.getResourceId(context, "drawable", name);
	}

	public static String getString(String name) {
		// A missing name gives id 0, which getString rejects with an exception.
		return context.getString(DateUtil.getResourceId(context, "string", name));
	}
}
