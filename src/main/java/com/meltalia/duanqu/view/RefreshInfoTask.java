/*
 * Copies the group header from a refresh response into the view's group object and rebinds the
 * screen. The background step is empty, so RefreshContentTask uses it only to run this work in
 * onPostExecute. The group must not be null; RefreshContentTask creates one before starting this
 * task.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;

import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.data.ReturnFirstGroupContentListInfo;
import com.meltalia.duanqu.data.FirstGroupContentListInfo;
import com.meltalia.duanqu.model.response.group.JsonGroup;

class RefreshInfoTask extends AsyncTask<Object, Integer, Object>
{

	final RefreshContentTask parentTask;
	private final ReturnFirstGroupContentListInfo response;

	RefreshInfoTask(RefreshContentTask refreshContentTask,
			ReturnFirstGroupContentListInfo response)
	{
		parentTask = refreshContentTask;
		this.response = response;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		JsonGroup group = parentTask.view.group;
		FirstGroupContentListInfo firstGroupContentList = response
				.getObject();
		group.setCoverPic(firstGroupContentList.getCoverPic());
		group.setCreateTime(firstGroupContentList.getCreateTime());
		group.setCreator(firstGroupContentList.getCreator());
		group.setGroupName(firstGroupContentList.getGroupName());
		// The id is also replaced from the response, and bindGroup then copies it into the view's
		// groupId.
		group.setId(firstGroupContentList.getId());
		group.setIsLove(firstGroupContentList.getIsLove());
		group.setIsMember(firstGroupContentList.getIsMember());
		group.setIsPrivate(firstGroupContentList.getIsPrivate());
		group.setIsRecommend(firstGroupContentList.getIsRecommend());
		group.setLastUpdateTime(firstGroupContentList.getLastUpdateTime());
		group.setLoveNum(firstGroupContentList.getLoveNum());
		group.setTag(firstGroupContentList.getTag());
		group.setTemplateId(firstGroupContentList.getTemplateId());

		GroupContentListActivity activity = (GroupContentListActivity) parentTask.view.hostContext;
		// Assumes the host is a GroupContentListActivity and hands it the updated group before the
		// views are bound again.
		activity.setGroup(group);
		parentTask.view.bindGroup(group);

		super.onPostExecute(result);
	}
}
