/*
 * Unfollows one user for a fans/follow list row without blocking the UI thread. The holder shows a
 * progress dialog and then starts this task. doInBackground calls UserApi.removeAttention with the
 * holder's context, and onPostExecute updates the holder's shared content in place and dismisses
 * that dialog.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.FansAttentionActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.data.ReturnAttentionInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.fans.UserApi;

final class AttentionCancelTask extends AsyncTask {
	final FansAttentionItemHolder holder;
	final int userId;

	AttentionCancelTask(FansAttentionItemHolder holder, int userId) {
		super();
		this.holder = holder;
		this.userId = userId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		UserApi userApi = new UserApi();
		ReturnAttentionInfo attenionInfo = userApi.removeAttention(holder.context, userId);
		return attenionInfo;
	}

	@Override
	protected void onPostExecute(Object result) {
		ReturnAttentionInfo info = (ReturnAttentionInfo) result;
		// On success the row is marked as not followed and any open list screens are refreshed. It
		// is then rebound so the button shows the follow image. A non-null failure shows the
		// server message. A null result shows nothing, but the dialog is still dismissed.
		if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
			holder.content.setIsAttention(0);
			if(FansAttentionActivity.getInstance() != null){
				FansAttentionActivity.getInstance().refreshItem(userId);
			}
			if(PersonalListActivity.getInstance() != null){
				PersonalListActivity.getInstance().loadFirstPage();
			}
			holder.bind(holder.content);

		} else if (info != null) {
			Toast.makeText(holder.context, "" + info.getMsg(), Toast.LENGTH_SHORT).show();
		}
		holder.dismissProgress();
		super.onPostExecute(result);
	}
}
