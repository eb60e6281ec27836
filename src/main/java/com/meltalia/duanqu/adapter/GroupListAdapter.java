/*
 * Shows groups in a list view. addGroups appends to the in-memory list, and getView creates a
 * RecommendGroupItem for each new row, keeps it in the view's tag and rebinds it to the group at
 * that position on reuse.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.view.RecommendGroupItem;

import java.util.ArrayList;
import java.util.List;

public final class GroupListAdapter extends BaseAdapter {
	
	private Context context;
	private List<JsonGroup> groups = new ArrayList<JsonGroup>();
	
	public GroupListAdapter(Context c) {
		context   = c;
	}
	
	/**
	 * 添加内容
	 */
	public final void addGroups(List<JsonGroup> list) {
		// Does not notify observers; added groups appear only after notifyDataSetChanged is
		// called.
		groups.addAll(list);
	}
	
	/**
	 * 获取组内容
	 */
	public final List<JsonGroup> getGroups() {
		return groups;
	}

	@Override
	public final int getCount() {
		return groups.size();
	}

	@Override
	public final Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final android.view.View getView(int position, android.view.View reuseView, android.view.ViewGroup parent) {
		android.view.View retView = reuseView;
		
		JsonGroup jsonGroup = (JsonGroup) getItem(position);
		if (jsonGroup != null) {
			// A null reuseView means a fresh row. The item object is stored as the tag so a
			// recycled row can be rebound without rebuilding it.
			if (reuseView == null) {
				RecommendGroupItem itemView = new RecommendGroupItem(context);
				
				retView = itemView.getView();
				retView.setTag(itemView);
				itemView.bind(jsonGroup);
			} else {
				RecommendGroupItem itemView = (RecommendGroupItem) retView.getTag();
				itemView.bind(jsonGroup);
			}
		}
		
		return retView;
	}

}
