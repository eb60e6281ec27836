/*
 * Sends an unfollow request for a member off the UI thread and applies the reply to the
 * FansAttentionItem that started it. It closes that item's progress dialog in every case.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.data.ReturnAttentionInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.fans.UserApi;

final class UnfollowTask extends AsyncTask<Object, Integer, Object> {

	private final int userId;
	private final FansAttentionItem item;
	
	UnfollowTask(FansAttentionItem item, int userId) {
		this.item = item;
		this.userId = userId;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		UserApi userApi = new UserApi();
		Object vo = userApi.removeAttention(item.context, userId);
		return vo;
	}

	@Override
	protected void onPostExecute(Object result) { 
		ReturnAttentionInfo vo = (ReturnAttentionInfo) result;
		// On success the button returns to the follow drawable and isAttention becomes 0. If a
		// PersonalListActivity instance exists, it reloads its first page. A null reply shows no
		// toast.
		if(vo != null && vo.getResult() == ResultCode.SUCCESS.getCode()) {
			item.attentionButton.setBackgroundResource(R.drawable.personal_attention_up);
			item.member.setIsAttention(0);
			if(PersonalListActivity.getInstance() != null){
				PersonalListActivity.getInstance().loadFirstPage();
			}
		} else {
			if (vo != null) {
				Toast.makeText(item.context, ""+ vo.getMsg(), 0).show();
			}
		}
		item.dismissProgress();
		super.onPostExecute(result);
	}

}
