/*
 * Shows system messages, one SystemMessageListItemView per row. A recycled view is cast back to
 * that type and rebound, which works because this adapter creates no other row type. Messages may
 * be appended or prepended, and only clearMessages notifies observers.
 */
package com.meltalia.duanqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.view.SystemMessageListItemView;

import java.util.ArrayList;
import java.util.List;

public final class SystemMessageAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<JsonMessage> messages   = new ArrayList<JsonMessage>();
	private int                currentUserId = 0;
	
	public final List<JsonMessage> getMessages() {
		return messages;
	}
    
	public SystemMessageAdapter(android.content.Context c) {
		context       = c;
		// Falls back to AppState.getSmsSetting when AppState.settingValue is 0.
		currentUserId = AppState.settingValue;
		
		if (currentUserId == 0) {
			currentUserId = AppState.getSmsSetting(context);
		}
	}
	
	/**
	 * 从前插入
	 */
	public final void prependMessages(List<JsonMessage> list) {
		// Inserts the batch at the front in its own order: [c] plus [a, b] gives [a, b, c].
		messages.addAll(0, list);
	}
	
	/**
	 * 添加多条message
	 */
	public final void addMessages(List<JsonMessage> list) {
		messages.addAll(list);
	}
	
	/**
	 * 清除列表
	 */
	public final void clearMessages() {
		messages.clear();
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return messages.size();
	}

	@Override
	public final Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View reuseView, ViewGroup parent) {
		View         retView = reuseView;
		JsonMessage  jsonMessage = (JsonMessage) getItem(position);
		
		if (jsonMessage != null) {
			// Only a missing row is built; either way the row is rebound to the message at this
			// position.
			if (retView == null) {
				retView = new SystemMessageListItemView(context);
			}
			((SystemMessageListItemView) retView).bindMessage(jsonMessage);
		}
		
		return retView;
	}

}
