/*
 * Inflates the same group_and_group_content_list_view layout used by GroupAndGroupContentListView
 * and fills this LinearLayout with it, but sets no button text, click listeners or touch handling.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meltalia.duanqu.R;

public class GroupsView extends LinearLayout {

	public GroupsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GroupsView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Shares this layout resource, so edits to it affect both views.
		View rootView = inflater.inflate(R.layout.group_and_group_content_list_view, null);

		addView(rootView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
}
