/*
 * Lists JsonUserLoveGroup entries as PersonalGroupItem rows marked unselected, with one injected
 * bitmap cache shared by all rows. updateLoveState edits a group's love flag and count in place
 * and redraws, so a love or unlove shows without reloading.
 */
package com.meltalia.duanqu.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.group.JsonUserLoveGroup;
import com.meltalia.duanqu.view.PersonalGroupItem;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UnloveGroupAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<JsonUserLoveGroup> groups = new ArrayList<JsonUserLoveGroup>();
	// 缓存
	private HashMap<Integer, java.lang.ref.SoftReference<android.graphics.Bitmap>> bitmapCache;
	
	public UnloveGroupAdapter(android.content.Context c) {
		context      = c;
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
		// The row id is the position, not the group id.
		return position;
	}
	
	/**
	 * Must be called before the first getView, because the cache is passed to a row only when the
	 * row is created.
	 */
	public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> cache) {
		bitmapCache = cache;
	}
	
	/**
	 * 获取组内容
	 */
	public final List<JsonUserLoveGroup> getGroups() {
		return groups;
	}
	
	/**
	 * 获取总数
	 */
	public final int getGroupCount() {
		return groups.size();
	}
	
	/**
	 * 添加内容
	 */
	public final void addGroups(List<JsonUserLoveGroup> list) {
		// Does not notify observers, so added groups appear only after notifyDataSetChanged is
		// called.
		groups.addAll(list);
	}

	@Override
	public final android.view.View getView(int position, android.view.View reuseView, android.view.ViewGroup parent) {
		android.view.View        retView = reuseView;
		JsonUserLoveGroup jsonGroup = (JsonUserLoveGroup) getItem(position);
		
		if (jsonGroup != null) {
			// New rows are marked unselected and given the cache once. The row object is kept in
			// the tag so reuse only rebinds.
			if (reuseView == null) {
				PersonalGroupItem itemView = new PersonalGroupItem(context);
				
				retView = itemView.getView();
				retView.setTag(itemView);
				itemView.setSelected(false);
				itemView.setBitmapCache(bitmapCache);
				itemView.bindGroup(jsonGroup);
			} else {
				PersonalGroupItem itemView = (PersonalGroupItem) retView.getTag();
				itemView.bindGroup(jsonGroup);
			}
		}
		
		return retView;
	}
	
	/**
	 * 清除列表
	 */
	public final void clearGroups() {
		groups.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 更新喜欢记录
	 */
	public final void updateLoveState(boolean isLove, int groupId) {
		// The first pass only checks that groupId is present, so an unknown id leaves the list
		// alone and skips the redraw.
		boolean has = false;
		for (int i = 0; i < groups.size(); i ++) {
			if (groups.get(i).getId() == groupId) {
				has = true;
				break;
			}
		}
		
		if (has) {
			for (int i = 0; i < groups.size(); i ++) {
				if (groupId == groups.get(i).getId()) {
					// Only the first matching group changes. A love sets the flag to 1 and adds
					// one, for example 4 to 5; an unlove sets the flag to 0 and subtracts one, 5
					// back to 4.
					if (isLove) {
						groups.get(i).setIsLove(1);
						groups.get(i).setLoveNum(groups.get(i).getLoveNum() + 1);
					} else {
						groups.get(i).setIsLove(0);
						groups.get(i).setLoveNum(groups.get(i).getLoveNum() - 1);
					}
					break;
				}
			}
			
			notifyDataSetChanged();
		}
	}
}
