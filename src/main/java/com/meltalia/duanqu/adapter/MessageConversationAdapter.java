/*
 * Shows a list of message conversations, one MessageConversationListItemView per row, from a list
 * that starts empty and is appended to by the caller. The row view is itself the item, so reuse
 * needs no tag: a recycled view is simply given the new conversation. A state value set from
 * outside controls only whether the divider line of each row is managed.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.message.MessageConversation;
import com.meltalia.duanqu.view.MessageConversationListItemView;

import java.util.ArrayList;
import java.util.List;

//电报列表适配器
public final class MessageConversationAdapter extends BaseAdapter {
	/**
	 * Starts at 0; only the value 8 changes how getView treats the divider line.
	 */
	private int selectedState = 0;
	private List<MessageConversation> conversations;
	private Context context;

	public MessageConversationAdapter(Context context) {
		this.conversations = new ArrayList<MessageConversation>();
		this.context = context;
	}

	public final List<MessageConversation> getConversations() {
		return conversations;
	}

	public final void setSelectedState(final int state) {
		this.selectedState = state;
	}

	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged.
	 */
	public final void addConversations(List<MessageConversation> conversations) {
		this.conversations.addAll(conversations);
	}

	public final void clearConversations() {
		this.conversations.clear();
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return conversations.size();
	}

	@Override
	public final Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Object item = getItem(position);
		if (item != null) {
			MessageConversation conversation = (MessageConversation) item;
			if (convertView == null) {
				// The item view is the row itself, so it is created directly and cast back when
				// reused.
				view = new MessageConversationListItemView(context);
			} else {
				view = convertView;
			}
			((MessageConversationListItemView) view)
					.setConversation(conversation);
			// 状态为8时，最后一项隐藏分隔线
			if (selectedState == 8) {
				// For 5 conversations in state 8, the row at position 4 hides its line and rows 0
				// to 3 show theirs. In any other state the line is not touched, so a recycled row
				// keeps the visibility from its last use.
				if (position == getCount() - 1) {
					((MessageConversationListItemView) view)
							.setLineVisibility(View.GONE);
				} else {
					((MessageConversationListItemView) view)
							.setLineVisibility(View.VISIBLE);
				}
			}
		}
		return view;
	}
}
