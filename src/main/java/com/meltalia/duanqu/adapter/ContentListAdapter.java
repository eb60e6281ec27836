/*
 * Backs a content feed list with a growable list of parsed content items that starts empty and is
 * filled and trimmed by the caller. New rows are built as ContentItemView holders that get
 * padding, visibility settings, a load-finished listener and the two shared bitmap caches once;
 * recycled rows are only rebound to their new item. Items are found by id for replacement and
 * removal. When a removal leaves the list empty, the adapter calls back into DynamicActivity.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.DynamicActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.view.ContentItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContentListAdapter extends BaseAdapter {
	/**
	 * Both caches are handed to a row only when that row is created, so the setters must be called
	 * before the list first draws for every row to share them.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	private HashMap<Integer, SoftReference<Bitmap>> largeBitmapCache;
	private List<AbstractJsonContent> contents;
	private Context context;
	private int imageSize;

	public ContentListAdapter(Context context) {
		this.contents = new ArrayList<AbstractJsonContent>();
		this.context = context;
		// 20 density-independent pixels converted to pixels and truncated; for example, density
		// 2.625 gives 52.5, stored as 52.
		imageSize = (int) (20 * AppState.getScreenDensity(context));
	}

	public final List<AbstractJsonContent> getContents() {
		return contents;
	}

	public final int getContentCount() {
		return contents.size();
	}

	/**
	 * Returns 0 for an empty list, otherwise the id of the first item; getLastId does the same for
	 * the last item.
	 */
	public final int getFirstId() {
		return (contents.size() > 0) ? contents.get(0).getId() : 0;
	}

	public final int getLastId() {
		return (contents.size() <= 0) ? 0 : contents.get(contents.size() - 1)
				.getId();
	}

	/**
	 * Appends after the existing items and notifies at once, unlike the append methods of the
	 * other list adapters here.
	 */
	public final void addContents(List<AbstractJsonContent> contents) {
		this.contents.addAll(contents);
		notifyDataSetChanged();
	}

	public final void clearContents() {
		this.contents.clear();
		notifyDataSetChanged();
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

	/**
	 * Given to each new row; when that row reports its load finished, it stops the main tab's
	 * background work if the tab activity instance exists.
	 */
	final class RefreshListener implements LoadFinishedListener {
		@Override
		public final void onLoadFinished() {
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopBackgroundWork();
			}
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item != null) {
			AbstractJsonContent jsonContent = (AbstractJsonContent) item;
			// Configuration happens only here; a recycled row keeps its earlier padding, listener
			// and caches and is only rebound.
			if (convertView == null) {
				ContentItemView holder = new ContentItemView(context);
				convertView = holder.getView();
				convertView.setTag(holder);

				holder.setContentPadding(imageSize, imageSize);
				holder.setPicPadding();
				holder.setAvatarVisibility(View.VISIBLE);
				holder.setLocationVisibility(View.GONE);
				holder.setContentListener(new RefreshListener());
				holder.setPicCache(bitmapCache);
				holder.setAvatarCache(largeBitmapCache);

				holder.bindContent(jsonContent);
			} else {
				((ContentItemView) convertView.getTag())
						.bindContent(jsonContent);
			}
		}
		return convertView;
	}

	public final void setBitmapCache(
			HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	public final void setLargeBitmapCache(
			HashMap<Integer, SoftReference<Bitmap>> largeBitmapCache) {
		this.largeBitmapCache = largeBitmapCache;
	}

	/**
	 * Replaces only the first item with a matching id; with no match the list is unchanged, but it
	 * still notifies.
	 */
	public final void updateContent(final AbstractJsonContent content) {
		for (int i = 0; i < contents.size(); i++) {
			if (content.getId() == contents.get(i).getId()) {
				contents.set(i, content);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first item with the given id. DynamicActivity is told to refresh only when
	 * this removal empties the list.
	 */
	public final void removeContentById(final int contentId) {
		if (contents.size() - 1 >= 0) {
			// 删除内容，更新列表
			for (int i = 0; i < contents.size(); i++) {
				if (contentId == contents.get(i).getId()) {
					contents.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
			if (contents != null) {
				if (contents.size() == 0) {
					DynamicActivity.getInstance().refreshContentList();
				}
			}
		}
	}

	/**
	 * Removes every item whose group has this id.
	 */
	public final void removeContentByGroupId(final int groupId) {
		if (contents.size() - 1 >= 0) {
			// 删除该圈子的全部内容，更新列表
			for (int i = 0; i < contents.size(); i++) {
				if (groupId == contents.get(i).getGroup().getId()) {
					contents.remove(i);
					// Stepping back keeps the index on the item that slid into the freed slot; for
					// [A(g1), B(g1), C(g2)] and group 1, A goes at 0, i returns to 0, B is removed
					// next and C stays.
					i--;
				}
			}
			notifyDataSetChanged();
			if (contents != null) {
				if (contents.size() == 0) {
					// An empty list here leads to clearContentList rather than the
					// refreshContentList used after a single removal.
					DynamicActivity.getInstance().clearContentList();
				}
			}
		}
	}
}
