package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.FindContentCache;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.MyInterestContentDao;
import com.meltalia.duanqu.cache.NewestContentDao;
import com.meltalia.duanqu.cache.SideContentCache;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.fans.GroupApi;

/**
 * Deletes the group on the server, then closes the host screen and removes the group's content
 * from every local cache.
 */
class DeleteGroupTask extends AsyncTask<Object, Integer, Object>
{

	final GroupContentListView view;
	private int deleteGroupId;

	public DeleteGroupTask(GroupContentListView groupContentListView,
			int groupId)
	{
		super();
		view = groupContentListView;
		this.deleteGroupId = groupId;
	}

	@Override
	protected Object doInBackground(Object... objs)
	{
		GroupApi api = new GroupApi();
		ReturnSimpleInfo info = api.removeGroupInfo(view.getContext(),
				deleteGroupId);

		return info;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		ReturnSimpleInfo info = (ReturnSimpleInfo) result;
		// The screen closes and the caches are purged whatever the server returned.
		view.dismissProgress();

		((Activity) view.getContext()).finish();

		AppState.isSmsEnabled = true;
		// Remove every cached trace of the deleted group
		synchronized (AppState.settingsLock)
		{
			AttentionStateCache aCache = new AttentionStateCache(
					view.getContext());
			aCache.setState(1);
			aCache.close();

			GroupContentDao gDao = new GroupContentDao(view.getContext());
			gDao.deleteByGroup(deleteGroupId);
			gDao.close();

			DynamicContentCache dyCache = new DynamicContentCache(
					view.getContext());
			dyCache.deleteByGroupId(deleteGroupId);
			dyCache.close();

			FindContentCache fcCache = new FindContentCache(view.getContext());
			fcCache.deleteByGroupId(deleteGroupId);
			fcCache.close();

			SideContentCache sCache = new SideContentCache(view.getContext());
			sCache.removeByGroup(deleteGroupId);
			sCache.close();

			NewestContentDao ncDao = new NewestContentDao(view.getContext());
			ncDao.deleteByGroup(deleteGroupId);
			ncDao.close();

			MyInterestContentDao mDao = new MyInterestContentDao(
					view.getContext());
			// Counted before any rows are deleted from this cache; PersonalListActivity removes
			// that many items.
			int count = mDao.countByGroup(deleteGroupId);
			mDao.close();

			if (count > 0 && PersonalListActivity.getInstance() != null)
			{
				PersonalListActivity.getInstance().removeItem(count);
			}

			// Broadcast so that receivers of this action can drop content carrying this group id.
			Intent intent = new Intent(
					"DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
			intent.putExtra("groupId", deleteGroupId);
			view.getContext().sendBroadcast(intent);
		}

		super.onPostExecute(info);
	}
}
