/*
 * Shows tags as SelectMyInterestItemView rows built with the style given at construction. A
 * recycled row is cast back and rebound to the tag at its position.
 */
package com.meltalia.duanqu.adapter;

import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.tag.JsonTag;
import com.meltalia.duanqu.view.SelectMyInterestItemView;

import java.util.ArrayList;
import java.util.List;

public final class TagSelectAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<com.meltalia.duanqu.model.response.tag.JsonTag> tags = new ArrayList<com.meltalia.duanqu.model.response.tag.JsonTag>();
	/**
	 * Passed to every row this adapter creates and fixed for the adapter's lifetime, so recycled
	 * rows always share one style.
	 */
	private int itemStyle;
	
	public TagSelectAdapter(android.content.Context c, int style) {
		context      = c;
		itemStyle    = style;
	}

	public final void addTags(List<JsonTag> list) {
		// Does not notify observers, so added tags appear only after notifyDataSetChanged is
		// called.
		tags.addAll(list);
	}
	
	public final List<JsonTag> getTags() {
		return tags;
	}

	@Override
	public final int getCount() {
		return tags.size();
	}

	@Override
	public final Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final android.view.View getView(int position, android.view.View reuseView, android.view.ViewGroup parent) {
		android.view.View        retView = reuseView;
		
		// The item view is itself the row view, so no tag is needed to recover it; the row is
		// bound to its tag below on every call.
		if (reuseView == null) {
			SelectMyInterestItemView itemView = new SelectMyInterestItemView(context, itemStyle);
			
			retView = itemView;
		}
		
		((SelectMyInterestItemView) retView).bindTag((JsonTag) getItem(position));
		
		return retView;
	}

}
