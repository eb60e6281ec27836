package com.es.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The loading indicator shown in an ad container while its list loads.
 */
final class ListPager {

	private final ViewGroup container;
	private final ProgressBar progress;

	ListPager(Context context, ViewGroup container) {
		this.container = container;
		this.progress = new ProgressBar(context);
		this.progress.setIndeterminate(true);
	}

	final void start() {
		if (progress.getParent() == null) container.addView(progress);
	}

	final void stop() {
		container.removeView(progress);
	}

	final void hide() {
		stop();
	}
}
