/*
 * Feeds content rows to a list view with avatar and location hidden, rebinding a tagged
 * ContentItemView on reuse. Appends and clears notify observers themselves. Removals by id or by
 * group edit the list in place, and removing the last item by id asks MyInterestListActivity to
 * reload its data.
 */
package com.meltalia.duanqu.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.MyInterestListActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.view.ContentItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InterestContentAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<AbstractJsonContent>    contents           = new ArrayList<AbstractJsonContent>();
	
	/**
	 * Padding in pixels is 20 scaled by screen density and truncated: a density of 3 gives 60.
	 */
	private int imageSize;
	
	// 缓存
	private HashMap<Integer, java.lang.ref.SoftReference<android.graphics.Bitmap>> bitmapCache;
	/**
	 * Both caches are handed to a row only when it is created, so the setters near the end of the
	 * class must run before the first getView.
	 */
	private HashMap<Integer, java.lang.ref.SoftReference<android.graphics.Bitmap>> largeBitmapCache;
	
	public InterestContentAdapter(android.content.Context c) {
		context   = c;
		imageSize = (int) (AppState.getScreenDensity(context) * 20);
	}
	
	public final List<AbstractJsonContent> getContents() {
		return contents;
	}
	
	/**
	 * Returns 0 when the list is empty, otherwise the id of the last item in list order.
	 */
	public final int getLastContentId() {
		return contents.size() > 0 ? contents.get(contents.size() - 1).getId() : 0;
	}
	
	/**
	 * 添加内容
	 */
	public final void addContents(List<AbstractJsonContent> list) {
		// Notifies observers itself, unlike a plain append, so callers need no extra
		// notifyDataSetChanged.
		contents.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 清除所有内容
	 */
	public final void clearContents() {
		contents.clear();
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

	@Override
	public final android.view.View getView(int position, android.view.View reuseView, android.view.ViewGroup parent) {
		android.view.View   retView = reuseView;
		AbstractJsonContent jsonContent = (AbstractJsonContent) getItem(position);
		
		if (jsonContent != null) {
			// New rows get their padding, hidden avatar and location, listener and caches once.
			// The row object is kept in the tag so later reuse only rebinds.
			if (reuseView == null) {
				ContentItemView itemView = new ContentItemView(context);
				
				retView  = itemView.getView();
				retView.setTag(itemView);
				
				itemView.setContentPadding(imageSize, imageSize);
				itemView.setPicPadding();
				itemView.setAvatarVisibility(View.GONE);
				itemView.setLocationVisibility(View.GONE);
				itemView.setContentListener(new RefreshCallback());
				itemView.setPicCache(bitmapCache);
				itemView.setAvatarCache(largeBitmapCache);
				itemView.bindContent(jsonContent);
			} else {
				ContentItemView itemView = (ContentItemView) retView.getTag();
				
				itemView.bindContent(jsonContent);
			}
		}
		
		return retView;
	}
	
	/**
	 * Set on each new row; on a finished load it calls stopBackgroundWork on MainTabActivity when
	 * getInstance returns an instance.
	 */
	final class RefreshCallback implements LoadFinishedListener {
		@Override
		public final void onLoadFinished() {
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopBackgroundWork();
			}
		}
	}
	
	public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> cache) {
		bitmapCache = cache;
	}
	
	public final void setLargeBitmapCache(HashMap<Integer, SoftReference<Bitmap>> cache) {
		largeBitmapCache = cache;
	}
	
	/**
	 * 根据content更新列表
	 */
	public final void updateContent(AbstractJsonContent jsonContent) {
		// Replaces the first item with the same id at its position; a redraw follows even with no
		// match.
		for (int i = 0; i < contents.size(); i ++) {
			if (jsonContent.getId() == contents.get(i).getId()) {
				contents.set(i, jsonContent);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * 删除
	 */
	public final void removeContent(int delId) {
		// Runs only on a non-empty list. A missing delId removes nothing, so the list stays
		// non-empty and the reload below fires only when the one remaining item was removed.
		if (contents.size() - 1 >= 0) {
			for (int i = 0; i < contents.size(); i ++) {
				if (delId == contents.get(i).getId()) {
					contents.remove(i);
					break;
				}
			}
			
			notifyDataSetChanged();
			
			if (contents != null && contents.size() == 0) {
				MyInterestListActivity.getInstance().reloadData();
			}
		}
	}
    
    /**
     * 根据ID把列表中想要的特定组内容删除
     */
    public final void removeContentsByGroup(int groupId) {
    	// Skipped on an empty list; otherwise a redraw follows even if no item belongs to the
    	// group.
    	if (contents.size() - 1 >= 0) {
    		for (int i = 0; i < contents.size(); i ++) {
    			if (groupId == contents.get(i).getGroup().getId()) {
    				contents.remove(i);
    				// Steps back after a removal because the next item has shifted into index i.
    				// With group ids [3, 3, 4] and groupId 3, both 3s go and 4 stays.
    				i --;
    			}
    		}
    		
    		notifyDataSetChanged();
    	}
    }

}
