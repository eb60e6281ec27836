/*
 * Shows one system message row with avatar and text, plus accept and reject buttons only while the
 * message is an invitation. A tap shows a progress dialog from the host activity, which must be an
 * AbstractTemplateActivity, and runs ChangeInvitationTask. That task sends the answer off the main
 * thread. In onPostExecute it dismisses the dialog, marks the message as default in both the
 * database and memory, hides the buttons and, after an accepted invite, sets the attention state.
 */
package com.meltalia.duanqu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.MessageDao;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.MessageType;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.util.fans.GroupMemberService;

public class SystemMessageListItemView extends LinearLayout {
	
	JsonMessage message;

	private ImageView headView;
	private TextView contentView;
	LinearLayout buttonLayout;
	private Button acceptButton;
	private Button rejectButton;
	private LinearLayout messageLayout;
	
	public SystemMessageListItemView(Context context) {
		super(context);
		
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.system_message_list_item_view, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		headView = (ImageView)itemView.findViewById(R.id.system_head_iv);
		contentView = (TextView)itemView.findViewById(R.id.system_message_tv);
		buttonLayout = (LinearLayout)itemView.findViewById(R.id.btn_layout);
		acceptButton = (Button)itemView.findViewById(R.id.accept_btn);
		acceptButton.setOnClickListener(acceptListener);
		rejectButton = (Button)itemView.findViewById(R.id.reject_btn);
		rejectButton.setOnClickListener(rejectListener);
		messageLayout = (LinearLayout)itemView.findViewById(R.id.send_message_layout);
		
		addView(itemView, 
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Field initializers run right after super(context), so this listener exists before the
	 * constructor registers it. Accepting sets AppState.isSmsEnabled before the request, whatever
	 * its result.
	 */
	OnClickListener acceptListener = new OnClickListener(){
		@Override
		public final void onClick(View v) {
			//接受邀请
			AppState.isSmsEnabled = true;
			ProgressDialog progressDialog = 
				((AbstractTemplateActivity)getContext()).showProgressDialog(R.string.data_commiting);
			(new ChangeInvitationTask(1, progressDialog)).execute();
		}
	};
	
	OnClickListener rejectListener = new OnClickListener(){
		@Override
		public final void onClick(View v) {
			//拒绝邀请
			ProgressDialog progressDialog = 
				((AbstractTemplateActivity)getContext()).showProgressDialog(R.string.data_commiting);
			(new ChangeInvitationTask(0, progressDialog)).execute();
		}
	};
	
	/**
	 * type is 1 for accept and 0 for reject and goes straight to the service. The message used is
	 * the one this row is bound to when the task runs.
	 */
	private final class ChangeInvitationTask extends AsyncTask{
		final int type;
		final ProgressDialog dialog;
		public ChangeInvitationTask(int acceptOrReject, ProgressDialog dialog){
			this.type = acceptOrReject;
			this.dialog = dialog;
		}
		
		@Override
		protected final Object doInBackground(Object[] arg0) {
			return GroupMemberService.refuseOrAcceptJoinGroup(getContext(), message.getId(), type);
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			ReturnSimpleInfo info = (ReturnSimpleInfo)result;
			super.onPostExecute(info);
			((AbstractTemplateActivity)getContext()).dismissDialog(dialog);
			if(type == 1 && info.getResult() == ResultCode.SUCCESS.getCode()){
				// Shown only when an acceptance succeeds.
				Toast.makeText(getContext(), getContext().getString(R.string.accept_invitation), Toast.LENGTH_SHORT).show();
			}
			// NOT_INVALID is treated like success, so the buttons stop showing in both cases; any
			// other code leaves the message as an invite.
			if(info.getResult() == ResultCode.SUCCESS.getCode()
					|| info.getResult() == ResultCode.NOT_INVALID.getCode()){
				MessageDao dao = new MessageDao(getContext());
				dao.updateMessageType(message.getId(), MessageType.DEFAULT.getType());
				dao.close();
				buttonLayout.setVisibility(View.GONE);
				message.setMsgType(MessageType.DEFAULT.getType());
				if(type == 1){
					// Holding AppState.settingsLock orders this cache write with any other block
					// synchronized on the same lock.
					synchronized(AppState.settingsLock){
						AttentionStateCache cache = new AttentionStateCache(getContext());
						cache.setState(1);
						cache.close();
					}
				}
			}
		}
	}

	public final void bindMessage(JsonMessage message) {
		this.message = message;
		byte[] image = message.getJsonUser().getHeadB();
		if(image != null){
			Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length);
			headView.setImageBitmap(bm);
		}else{
			headView.setImageResource(R.drawable.avatar_mid);
		}
		contentView.setText(message.getContent());
		
		// The buttons are set on every bind in both branches, so a reused row never keeps another
		// message's buttons.
		if(message.getMsgType() == MessageType.INVITE.getType()){
			buttonLayout.setVisibility(View.VISIBLE);
		}else{
			buttonLayout.setVisibility(View.GONE);
		}
	}

}
