/*
 * Inflates the group_and_group_content_list_right_view layout and adds it as this LinearLayout's
 * only child, sized to fill it; unlike the left view it attaches no listeners.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meltalia.duanqu.R;

public class GroupAndGroupContentListRightView extends LinearLayout {

	public GroupAndGroupContentListRightView(Context context) {
		super(context);
		initView(context);
	}

	public GroupAndGroupContentListRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With no parent given, the inflated root's own layout size is dropped, so addView
		// supplies fill-parent params.
		View rootView = inflater.inflate(R.layout.group_and_group_content_list_right_view, null);

		addView(rootView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

}
