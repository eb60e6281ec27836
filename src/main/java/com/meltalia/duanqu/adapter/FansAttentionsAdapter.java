/*
 * Holds the growing list of fan and followed-user entries for a list view and turns each one into
 * a row through a FansAttentionItemHolder. A new row's holder is created once, given the shared
 * cover cache and bound; a recycled row is only rebound. The list starts empty, is appended to
 * page by page, and its last id serves the caller for the next request.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.content.FansAttentionsContent;
import com.meltalia.duanqu.view.FansAttentionItemHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//关注和粉丝列表适配器
public final class FansAttentionsAdapter extends BaseAdapter {
	/**
	 * Passed to a row only when it is created, so setBitmapCache must be called before the first
	 * draw.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	private List<FansAttentionsContent> contents;
	private Context context;

	public FansAttentionsAdapter(Context context) {
		this.contents = new ArrayList<FansAttentionsContent>();
		this.context = context;
	}

	@Override
	public final int getCount() {
		return contents.size();
	}

	@Override
	public final Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item != null) {
			FansAttentionsContent jsonContent = (FansAttentionsContent) item;
			// The holder is stored in the view's tag so that a recycled row can be rebound without
			// creating a new one.
			if (convertView == null) {
				FansAttentionItemHolder holder = new FansAttentionItemHolder(context, 0);
				convertView = holder.getView();
				convertView.setTag(holder);

				holder.setCoverCache(bitmapCache);
				holder.bind(jsonContent);
			} else {
				((FansAttentionItemHolder) convertView.getTag())
						.bind(jsonContent);
			}
		}
		return convertView;
	}

	public final void setBitmapCache(
			HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	public final List<FansAttentionsContent> getContents() {
		return contents;
	}

	public final int getContentCount() {
		return contents.size();
	}

	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged to show the new rows,
	 * while clearContents notifies by itself.
	 */
	public final void addContents(List<FansAttentionsContent> contents) {
		this.contents.addAll(contents);
	}

	public final void clearContents() {
		this.contents.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns 0 when the list is empty, otherwise the id of the last appended entry.
	 */
	public final int getLastId() {
		return (contents.size() <= 0) ? 0 : contents.get(contents.size() - 1)
				.getId();
	}
}
