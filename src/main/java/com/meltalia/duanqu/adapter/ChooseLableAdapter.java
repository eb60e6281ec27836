/*
 * Shows a fixed list of labels and marks at most one row as chosen: black text and the "down" icon
 * for the chosen row, and the color-state list with the "on" icon for all others. The list passed
 * to the constructor is kept as given, so later changes to it show up on the next redraw. A row
 * counts as chosen either because its position equals selectedPosition or because its label
 * reports isVisible().
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.data.ChooseLable;

import java.util.List;

//标签列表适配器
public final class ChooseLableAdapter extends BaseAdapter {
	RelativeLayout titleLayout = null;
	TextView titleView = null;
	ImageView iconView = null;
	/**
	 * -1 means no row is chosen by position; only setSelectedPosition and the visible-label branch
	 * of getView change it.
	 */
	private int selectedPosition = -1; 
	List<ChooseLable> lables = null;
	/**
	 * Loaded once in the constructor and reused as the text color of every row that is not chosen.
	 */
	ColorStateList textColors;
	Context context;
	private boolean selected = false;
	LayoutInflater inflater;

	public ChooseLableAdapter(Context context, List<ChooseLable> lables) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.lables = lables;
		Resources resource = context.getResources();
		textColors = resource.getColorStateList(R.color.find_lable_color);
	}

	@Override
	public final int getCount() {
		return lables.size();
	}

	@Override
	public final Object getItem(int position) {
		return lables.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must trigger a redraw before the new
	 * choice shows.
	 */
	public final void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	final class LableViewHolder {
		TextView titleView;
		ImageView iconView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LableViewHolder holder;
		// Inflates and looks up the two child views only for a new row; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.find_lable_list_item, null);
			holder = new LableViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.TextViewButton);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.ImageViewButton);
			convertView.setTag(holder);
		} else {
			holder = (LableViewHolder) convertView.getTag();
		}
		holder.titleView.setText(lables.get(position).getLableName());
		// Every style property is set in both branches, because a recycled row may still carry the
		// chosen style from another position.
		if(selectedPosition == position){
			holder.titleView.setTextColor(Color.BLACK);
			holder.iconView.setBackgroundResource(R.drawable.find_lable_right_down);
		}else{
			holder.titleView.setTextColor(textColors);
			holder.iconView.setBackgroundResource(R.drawable.find_lable_right_on);
		}
		// This check runs after the position check; a row at the selected position keeps its highlight.
		// A label flagged visible also resets selectedPosition to -1 while drawing, so no later
		// row is highlighted by position.
		if (lables.get(position).isVisible()) {
			holder.titleView.setTextColor(Color.BLACK);
			holder.iconView.setBackgroundResource(R.drawable.find_lable_right_down);
			selectedPosition = -1;
		}else if (selectedPosition != position) {
			holder.titleView.setTextColor(textColors);
			holder.iconView.setBackgroundResource(R.drawable.find_lable_right_on);
		}
		return convertView;
	}
}
