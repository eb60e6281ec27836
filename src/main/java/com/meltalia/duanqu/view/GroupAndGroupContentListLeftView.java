/*
 * Inflates the group_and_group_content_list_left_view layout, fills this LinearLayout with it, and
 * makes its leftBtn button show a short toast when tapped.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltalia.duanqu.R;

public class GroupAndGroupContentListLeftView extends LinearLayout {

	private Button leftButton;

	public GroupAndGroupContentListLeftView(Context context) {
		super(context);
		initView(context);
	}

	public GroupAndGroupContentListLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the layout root's own size parameters, so the addView
		// call below supplies fill-parent params instead.
		View rootView = inflater.inflate(R.layout.group_and_group_content_list_left_view, null);
		leftButton = (Button) rootView.findViewById(R.id.leftBtn);

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getContext() supplies the view's context because the listener is an anonymous
				// inner class.
				Toast.makeText(getContext(), "test!!", Toast.LENGTH_SHORT).show();
			}
		});

		addView(rootView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

}
