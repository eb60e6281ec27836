/*
 * Shows one sent message as a row with the sender's avatar and the message text, both filled from
 * a JsonMessage by bindMessage.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.message.JsonMessage;

public class SendMessageListItemView extends LinearLayout {
	
	private JsonMessage message;
	
	private ImageView headView;
	private TextView contentView;
	
	public SendMessageListItemView(Context context) {
		this(context, R.layout.send_message_list_item_view, R.id.sender_head_iv, R.id.send_message_tv);
	}

	/**
	 * Lets a subclass reuse this row logic with another layout, provided it has an ImageView with
	 * headId and a TextView with contentId.
	 */
	protected SendMessageListItemView(Context context, int layoutId, int headId, int contentId) {
		super(context);
		
		View itemView = LayoutInflater.from(getContext()).inflate(layoutId, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		headView = (ImageView)itemView.findViewById(headId);
		contentView = (TextView)itemView.findViewById(contentId);
		addView(itemView, 
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final void bindMessage(JsonMessage message) {
		this.message = message;
		// getJsonUser() must be non-null. The avatar bytes are decoded on every bind, and with no
		// bytes the default avatar is shown.
		byte[] image = message.getJsonUser().getHeadB();
		if(image != null){
			Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length);
			headView.setImageBitmap(bm);
		}else{
			headView.setImageResource(R.drawable.avatar_mid);
		}
		contentView.setText(message.getContent());
	}

}
