/*
 * A TextView that reports itself focused at all times, so TextView behaviour that depends on focus
 * keeps running even when the view does not hold real focus. Focus gains still reach the
 * superclass, while losses of view focus or window focus are dropped.
 */
package com.es.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused and only passes focus
 * gains on to the framework.
 */
public class AlwaysFocusedTextView extends TextView {

	public AlwaysFocusedTextView(Context context) {
		super(context);
	}

	public AlwaysFocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysFocusedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Only gains are passed on, so the superclass never sees this view lose focus.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		// Window focus losses are dropped the same way; only a regained window focus reaches the
		// superclass.
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}

	}
}
