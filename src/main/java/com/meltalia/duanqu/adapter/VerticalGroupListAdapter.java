/*
 * Shows an in-memory list of JsonGroup objects in a list widget, building each row with a
 * GroupListItemHolder. Each holder is stored as its row view's tag, so recycled rows are rebound
 * rather than rebuilt. Callers change the list through addGroups or clearGroups, and the widget
 * shows the change only after it is notified.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.view.GroupListItemHolder;
import com.meltalia.duanqu.view.VerticalGroupListView;

import java.util.ArrayList;
import java.util.List;

public final class VerticalGroupListAdapter extends BaseAdapter {
	private Context context;
	private List<JsonGroup> groups;
	private VerticalGroupListView.RefreshListener listener;

	public void setListener(VerticalGroupListView.RefreshListener listener) {
		this.listener = listener;
	}
	
	public VerticalGroupListAdapter(Context context) {
		super();
		this.groups = new ArrayList<JsonGroup>();
		this.context = context;
	}
	
	public void addGroups(List<JsonGroup> groups) {
		this.groups.addAll(groups);
	}
	
	public List<JsonGroup> getGroups() {
		return groups;
	}
	
	public void clearGroups() {
		groups.clear();
	}
	
	public int getCount() {
		return this.groups.size();
	}

	public Object getItem(int index) {		
		return groups.get(index);
	}

	/**
	 * The id is just the position, so ids are not stable when groups are added or cleared.
	 */
	public long getItemId(final int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JsonGroup group = (JsonGroup)getItem(position);

		// A null group returns convertView untouched, which can be null. The listener is passed
		// only to holders created here, so recycled rows keep the listener they got when first
		// built.
		if(null != group) {
			if(null == convertView) {
				GroupListItemHolder h = new GroupListItemHolder(context);
				h.setListener(listener);
				convertView = h.getView();
				convertView.setTag(h);
				h.bindGroup(group);
			} else {
				GroupListItemHolder h = (GroupListItemHolder) convertView.getTag();
				h.bindGroup(group);
			}
		}
		
		return convertView;
	}

}
