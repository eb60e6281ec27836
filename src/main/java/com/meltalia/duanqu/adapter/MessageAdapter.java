/*
 * Shows a conversation. Each message becomes a sent-style or received-style row, depending on
 * whether its sender's user id equals the id read at construction. Messages can be appended or
 * prepended; of the list edits, only clearMessages notifies observers.
 */
package com.meltalia.duanqu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.handler.MessageType;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.view.ReceiveMessageListItemView;
import com.meltalia.duanqu.view.SendMessageListItemView;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends BaseAdapter {
	
	private android.content.Context context;
	private List<JsonMessage> messages         = new ArrayList<JsonMessage>();
	/**
	 * Compared with each sender's user id in getView.
	 */
	private int               currentUserId    = 0;
	
	public final List<JsonMessage> getMessages() {
		return messages;
	}
    
	public MessageAdapter(android.content.Context c) {
		context       = c;
		currentUserId = AppState.settingValue;
		
		// A zero AppState.settingValue falls back to AppState.getSmsSetting.
		if (currentUserId == 0) {
			currentUserId = AppState.getSmsSetting(context);
		}
	}
	
	/**
	 * 添加一条消息到列表中
	 */
	public final void addMessage(JsonMessage jsonMessage) {
		messages.add(jsonMessage);
	}
	
	/**
	 * 添加多条message
	 */
	public final void addMessages(List<JsonMessage> list) {
		messages.addAll(list);
	}
	
	/**
	 * 从前插入
	 */
	public final void prependMessages(List<JsonMessage> list) {
		// Inserts the whole batch at the front in its own order: [c, d] plus [a, b] gives [a, b,
		// c, d].
		messages.addAll(0, list);
	}
	
	/**
	 * 获取消息总数
	 */
	public final int getMessageCount() {
		return messages.size();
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
			// A new row view is built on every call, whatever type the recycled view was.
			// reuseView is returned unchanged only for a null message.
			if (jsonMessage.getJsonUser().getUserId() == currentUserId) {
				retView = new SendMessageListItemView(context);
				((SendMessageListItemView) retView).bindMessage(jsonMessage);
			} else {
				retView = new ReceiveMessageListItemView(context);
				((ReceiveMessageListItemView) retView).bindMessage(jsonMessage);
			}
		}
		
		return retView;
	}
	
	/**
	 * 把消息类型重置为默认类型
	 */
	public final void resetMessageType(int messageId) {
		// Updates every message with that id, not just the first, and does not notify observers.
		for (int i = 0; i < messages.size(); i ++) {
			if (messages.get(i).getId() == messageId) {
				messages.get(i).setMsgType(MessageType.DEFAULT.getType());
			}
		}
	}

}
