package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.fans.GroupMemberService;

/**
 * Unlikes groupId off the UI thread. On success it removes the group's stored content, tells other
 * screens, records state 2, and updates the item's button and count. The caller shows the item's
 * progress dialog beforehand.
 */
final class UnlikeGroupTask extends AsyncTask<Object, Integer, Object>{

	private final int groupId;
	private final PersonalGroupItem item;
	
	UnlikeGroupTask(PersonalGroupItem item, int groupId) {
		this.item = item;
		this.groupId = groupId;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		GroupMemberService groupMemberService = new GroupMemberService();
		Object vo = groupMemberService.removeLoveGroup(item.context, groupId);
		return vo;
	}

	@Override
	protected void onPostExecute(Object result) { 
		ReturnSimpleInfo vo = (ReturnSimpleInfo) result;
		if(vo != null && vo.getResult() == ResultCode.SUCCESS.getCode()) {
			synchronized (AppState.settingsLock) {
				// The stored content is deleted before the broadcast goes out.
				DynamicContentCache plStore = new DynamicContentCache(item.context);
				plStore.deleteByGroupId(groupId);
				plStore.close();
			}
			
			// Receivers match on this action string and read the "groupId" extra, so both must
			// stay in step with them.
			Intent delIntent = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
			delIntent.putExtra("groupId", groupId);
			((Activity)item.context).sendBroadcast(delIntent);
			
			synchronized (AppState.settingsLock) {
				AttentionStateCache asStore = new AttentionStateCache(item.context);
				asStore.setState(2);
				asStore.close();
			}
			item.likeButton.setBackgroundResource(R.drawable.personal_like_up);
			// The count is lowered locally with no floor. For example, 5 becomes 4, and 0 would
			// become -1.
			item.group.setLoveNum(item.group.getLoveNum()-1);
			item.likeNumText.setText(""+item.group.getLoveNum());
			item.group.setIsLove(0);
			if(PersonalListActivity.getInstance() != null) {
				PersonalListActivity.getInstance().deleteContent(item.group.getId());
			}
		} else {
			Toast.makeText(item.context, ""+ vo.getMsg(), 0).show();
		}
		// Runs on success and failure, so the caller's dialog is always closed.
		item.dismissProgress();
		super.onPostExecute(result);
	}

}
