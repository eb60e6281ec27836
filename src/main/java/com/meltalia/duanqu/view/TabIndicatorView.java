/*
 * Builds a tab header by inflating a tab layout that fills this view; only its title text can be
 * set from outside.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;

public class TabIndicatorView extends LinearLayout {
	
	private TextView titleView;
	private ImageView lineView;
	private ImageView updateFlagView;
	
	public TabIndicatorView(Context context) {
		super(context);
		// Inflated without a parent, so the fill-parent params given to addView set its size
		// instead of the layout's own root size.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_view, null);
		titleView = (TextView)view.findViewById(R.id.tab_indicator_title_tv);
		lineView = (ImageView)view.findViewById(R.id.line_iv);
		updateFlagView = (ImageView)view.findViewById(R.id.update_flag_iv);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public final void setTitle(String title){
		titleView.setText(title);
	}

}
