/*
 * Feeds content rows to a list view, with avatar and location shown. The owner appends items and
 * injects two shared bitmap caches, and getView builds a ContentItemView for each new row and
 * rebinds it on reuse. A removal that empties the list asks FindSideActivity to reload tab 2.
 */
package com.meltalia.duanqu.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.FindSideActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.view.ContentItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FindSideListAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<AbstractJsonContent>    contents        = new ArrayList<AbstractJsonContent>();
	
	/**
	 * Padding in pixels is 20 scaled by screen density and truncated by the cast: a density of 1.5
	 * gives 30.
	 */
	private int imageSize;
	
	// 缓存
	private HashMap<Integer, java.lang.ref.SoftReference<android.graphics.Bitmap>> bitmapCache;
	/**
	 * The caches reach a row only when it is created, so both setters must run before the first
	 * getView; recycled rows keep the maps they got.
	 */
	private HashMap<Integer, java.lang.ref.SoftReference<android.graphics.Bitmap>> largeBitmapCache;
	
	public FindSideListAdapter(android.content.Context c) {
		context   = c;
		imageSize = (int) (AppState.getScreenDensity(context) * 20);
	}

	public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> cache) {
		bitmapCache = cache;
	}
	
	public final void setLargeBitmapCache(HashMap<Integer, SoftReference<Bitmap>> cache) {
		largeBitmapCache = cache;
	}
	
	/**
	 * 获取列表中内容
	 */
	public final List<AbstractJsonContent> getContents() {
		return contents;
	}
	
	/**
	 * 获取总数
	 */
	public final int getContentCount() {
		return contents.size();
	}
	
	/**
	 * 清除原数据
	 */
	public final void clearContents() {
		contents.clear();
		notifyDataSetChanged();
	}

	/**
	 * 追加content
	 */
	public final void addContents(List<AbstractJsonContent> newContents) {
		// Does not notify observers, so appended items appear only after notifyDataSetChanged is
		// called.
		contents.addAll(newContents);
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
		// The row id is the position, not the content id.
		return position;
	}

	@Override
	public final android.view.View getView(int position, android.view.View reuseView, android.view.ViewGroup parent) {
		android.view.View              retView     = reuseView;
		AbstractJsonContent jsonContent = (AbstractJsonContent) getItem(position);
		
		if (jsonContent != null) {
			// A null reuseView means a fresh row. The ContentItemView is kept in the tag for later
			// reuse, and its padding, visibility, listener and caches are set only here.
			if (reuseView == null) {
				ContentItemView itemView = new ContentItemView(context);
				
				retView  = itemView.getView();
				retView.setTag(itemView);
				
				itemView.setContentPadding(imageSize, imageSize);
				itemView.setAvatarVisibility(View.VISIBLE);
				itemView.setLocationVisibility(View.VISIBLE);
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
	 * 根据ID把列表中想要的特定content删除
	 */
	public final void removeContent(int delId) {
		
		// The first pass only checks that delId is present, so an unknown id leaves the list alone
		// and skips the redraw.
		boolean result = false;
		for (int i = 0; i < contents.size(); i ++) {
			if (contents.get(i).getId() == delId) {
				result = true;
				break;
			}
		}
		
		if(result){
			for (int i = 0; i < contents.size(); i ++) {
				if (delId == contents.get(i).getId()) {
					// Removes just the first item carrying delId.
					contents.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
			
			// Fires only when the removed item was the last one, for example delId 5 in ids [5].
			if (contents != null && contents.size() == 0) {
				FindSideActivity.getInstance().reloadTab(2);
			}
		}
	}
	
	/**
	 * 根据content更新列表
	 */
	public final void updateContent(AbstractJsonContent jsonContent) {
		// Replaces the first item with the same id in place; observers are notified whether or not
		// a match was found.
		for (int i = 0; i < contents.size(); i ++) {
			if (jsonContent.getId() == contents.get(i).getId()) {
				contents.set(i, jsonContent);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Set on each new row; on a finished load it calls stopBackgroundWork on MainTabActivity if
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

}
