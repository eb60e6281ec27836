/*
 * Detects the soft keyboard by tracking this layout's bottom edge across layout passes. The first
 * layout records the bottom and reports -1. After that, the largest bottom seen is kept. A smaller
 * bottom reports -3 (shown), and a return to that maximum after a show reports -2 (hidden). A
 * listener set after the first layout never receives -1.
 */
package com.meltalia.duanqu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardLinearLayout extends LinearLayout {

	private boolean wasLaidOut;
	private int layoutHeight;
	private boolean keyboardShown;
	private KeyboardStateListener listener;

	public interface KeyboardStateListener {
		void onKeyboardEvent(int stateCode);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// 第一次布局时记录初始高度
		if (!wasLaidOut) {
			wasLaidOut = true;
			// The bottom coordinate, not the measured height, is what gets compared on later
			// passes.
			this.layoutHeight = bottom;
			// 回调初始布局
			if (listener != null) {
				listener.onKeyboardEvent(-1);
			}
		} else {
			// 保留记录值与当前值中较大的值
			this.layoutHeight = layoutHeight < bottom ? bottom : layoutHeight;
		}

		// 布局高度小于记录的最大高度,说明键盘弹出了
		if (wasLaidOut && layoutHeight > bottom) {
			// 标记键盘已显示
			keyboardShown = true;
			// 回调键盘显示
			if (listener != null) {
				// Fires on every layout pass while the bottom stays below the maximum, not only
				// once. For example, with a maximum of 800 and a bottom of 500, each pass reports
				// -3 again.
				listener.onKeyboardEvent(-3);
			}

			System.out.println("show keyboard...");
		}

		// 键盘显示过且布局高度恢复到最大高度,说明键盘隐藏了
		if (wasLaidOut && keyboardShown && layoutHeight == bottom) {
			keyboardShown = false;
			// 回调键盘隐藏
			if (listener != null) {
				listener.onKeyboardEvent(-2);
			}

			System.out.println("hide keyboard...");
		}
	}

	public final void setKeyboardListener(KeyboardStateListener listener) {
		this.listener = listener;
	}
}
