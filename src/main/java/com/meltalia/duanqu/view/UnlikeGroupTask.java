/*
 * Serves two kinds of row. Each constructor sets exactly one of item and likedItem and leaves the
 * other null, which decides both the Context used for the request and which result path runs.
 */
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
 * progress dialog beforehand. A row of the liked-group list only gets its button switched.
 */
final class UnlikeGroupTask extends AsyncTask<Object, Integer, Object>{

	private final int groupId;
	private final PersonalGroupItem item;
	/**
	 * Set only by the PersonalLikedGroupItem constructor; when it is non-null, onPostExecute hands
	 * the reply to onLikedItemUnliked.
	 */
	private final PersonalLikedGroupItem likedItem;
	
	UnlikeGroupTask(PersonalGroupItem item, int groupId) {
		this.item = item;
		this.likedItem = null;
		this.groupId = groupId;
	}

	UnlikeGroupTask(PersonalLikedGroupItem personallikedgroupitem, int i) {
		item = null;
		likedItem = personallikedgroupitem;
		groupId = i;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		GroupMemberService groupMemberService = new GroupMemberService();
		Object vo = groupMemberService.removeLoveGroup(item != null ? item.context : likedItem.context, groupId);
		return vo;
	}

	@Override
	protected void onPostExecute(Object result) { 
		if (likedItem != null) {
			onLikedItemUnliked(result);
			return;
		}
		ReturnSimpleInfo vo = (ReturnSimpleInfo) result;
		if(vo != null && vo.getResult() == ResultCode.SUCCESS.getCode()) {
			// The order on success: cached content for the group is deleted under settingsLock, a
			// DELETE_ALL_CONTENT_WITH_GROUPID_ACTION broadcast carries groupId, and then
			// AttentionStateCache is set to 2 under the same lock.
			synchronized (AppState.settingsLock) {
				DynamicContentCache plStore = new DynamicContentCache(item.context);
				plStore.deleteByGroupId(groupId);
				plStore.close();
			}
			
			Intent delIntent = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
			delIntent.putExtra("groupId", groupId);
			((Activity)item.context).sendBroadcast(delIntent);
			
			synchronized (AppState.settingsLock) {
				AttentionStateCache asStore = new AttentionStateCache(item.context);
				asStore.setState(2);
				asStore.close();
			}
			item.likeButton.setBackgroundResource(R.drawable.personal_like_up);
			// The count drops locally, e.g. 6 becomes 5, and isLove becomes 0, so the next tap on
			// the button starts a like again.
			item.group.setLoveNum(item.group.getLoveNum()-1);
			item.likeNumText.setText(""+item.group.getLoveNum());
			item.group.setIsLove(0);
			// If a PersonalListActivity instance exists, it drops the group's content by the id
			// stored on the item's group.
			if(PersonalListActivity.getInstance() != null) {
				PersonalListActivity.getInstance().deleteContent(item.group.getId());
			}
		} else if (vo != null) {
			Toast.makeText(item.context, ""+ vo.getMsg(), 0).show();
		}
		// Reached for success, error and null replies alike, so the item's dialog closes in every
		// case.
		item.dismissProgress();
		super.onPostExecute(result);
	}


	/**
	 * Runs the same cache, broadcast and state steps for a liked-group row, but changes no counts
	 * and closes the dialog through hideProgress. The obj parameter is reused in turn for the
	 * cache, the intent and the state store.
	 */
	private void onLikedItemUnliked(Object obj) {
		PersonalLikedGroupItem item = likedItem;
		ReturnSimpleInfo returnsimpleinfo = (ReturnSimpleInfo)obj;
		if(returnsimpleinfo != null && returnsimpleinfo.getResult() == ResultCode.SUCCESS.getCode())
		{
			synchronized(AppState.settingsLock)
			{
				obj = new DynamicContentCache(item.context);
				((DynamicContentCache) (obj)).deleteByGroupId(groupId);
				((DynamicContentCache) (obj)).close();
			}
			obj = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
			((Intent) (obj)).putExtra("groupId", groupId);
			((Activity)item.context).sendBroadcast(((Intent) (obj)));
			synchronized(AppState.settingsLock)
			{
				obj = new AttentionStateCache(item.context);
				((AttentionStateCache) (obj)).setState(2);
				((AttentionStateCache) (obj)).close();
			}
			// Here PersonalListActivity deletes by the groupId passed to the constructor.
			if(PersonalListActivity.getInstance() != null)
				PersonalListActivity.getInstance().deleteContent(groupId);
			item.likeButton.setBackgroundResource(R.drawable.personal_like_up);
		} else
		if(returnsimpleinfo != null)
		{
			Toast.makeText(item.context, (new StringBuilder()).append("").append(returnsimpleinfo.getMsg()).toString(), 0).show();
		}
		item.hideProgress();
		super.onPostExecute(returnsimpleinfo);
	}
}
