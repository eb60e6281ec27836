package com.meltalia.duanqu.view;

import android.content.Context;

import com.meltalia.duanqu.R;

/**
 * List row for a received message: the other user's avatar and text.
 */
public class ReceiveMessageListItemView extends SendMessageListItemView {

	public ReceiveMessageListItemView(Context context) {
		super(context, R.layout.receive_message_list_item_view, R.id.receiver_head_iv, R.id.receive_message_tv);
	}

}
