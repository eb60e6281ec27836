/*
 * Lists group members as FansAttentionItem rows that share one injected bitmap cache. getView
 * creates and tags a row once and rebinds it to the member at each position on reuse.
 */
package com.meltalia.duanqu.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.group.JsonGroupSeeMember;
import com.meltalia.duanqu.view.FansAttentionItem;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SeeMembersAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<JsonGroupSeeMember> members                    = new ArrayList<JsonGroupSeeMember>();
	private HashMap<Integer, java.lang.ref.SoftReference<android.graphics.Bitmap>> bitmapCache;
	
	public SeeMembersAdapter(android.content.Context c) {
		context      = c;
	}

	@Override
	public final int getCount() {
		return members.size();
	}

	@Override
	public final Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	/**
	 * Must run before the first getView, since the cache is handed to a row only when the row is
	 * created.
	 */
	public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> cache) {
		bitmapCache = cache;
	}
	
	/**
	 * 获取所有成员
	 */
	public final List<JsonGroupSeeMember> getMembers() {
		return members;
	}
	
	/**
	 * 添加成员
	 */
	public final void addMembers(List<JsonGroupSeeMember> list) {
		// Does not notify observers, so new members appear only after notifyDataSetChanged is
		// called.
		members.addAll(list);
	}
	
	/**
	 * 清除所有成员
	 */
	public final void clearMembers() {
		members.clear();
		notifyDataSetChanged();
	}

	@Override
	public final android.view.View getView(int position, android.view.View reuseView, android.view.ViewGroup parent) {
		android.view.View   retView      = reuseView;
		JsonGroupSeeMember jsonMember  = (JsonGroupSeeMember) getItem(position);
		
		if (jsonMember != null) {
			// A fresh row gets the cache once and is kept in the view's tag, so the reuse branch
			// only rebinds.
			if (reuseView == null) {
				FansAttentionItem itemView = new FansAttentionItem(context);
				
				retView = itemView.getView();
				retView.setTag(itemView);
				itemView.setBitmapCache(bitmapCache);
				itemView.bind(jsonMember);
			} else {
				FansAttentionItem itemView = (FansAttentionItem) retView.getTag();
				
				itemView.bind(jsonMember);
			}
		}
		
		return retView;
	}

}
