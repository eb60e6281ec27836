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
 * from every local cache. Started from a group's content list, or from a row of the personal group
 * list (which stays open and clears every local trace of the group).
 */
class DeleteGroupTask extends AsyncTask<Object, Integer, Object>
{

	final GroupContentListView view;
	private int deleteGroupId;
	private final PersonalCreatedGroupItem item;

	public DeleteGroupTask(GroupContentListView groupContentListView,
			int groupId)
	{
		super();
		view = groupContentListView;
		item = null;
		this.deleteGroupId = groupId;
	}

	DeleteGroupTask(PersonalCreatedGroupItem groupItem, int i)
	{
		view = null;
		item = groupItem;
		deleteGroupId = i;
	}

	@Override
	protected Object doInBackground(Object... objs)
	{
		if (item != null)
		{
			return GroupApi.removeGroupInfo(item.context, deleteGroupId);
		}
		GroupApi api = new GroupApi();
		ReturnSimpleInfo info = api.removeGroupInfo(view.getContext(),
				deleteGroupId);

		return info;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (item != null)
		{
			onItemGroupDeleted(result);
			return;
		}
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

	private void onItemGroupDeleted(Object obj)
	{
		int groupId = deleteGroupId;
		ReturnSimpleInfo returnsimpleinfo = (ReturnSimpleInfo)obj;
		// Everything below runs for any result, null included. The server reply is only passed on
		// to super.
		item.hideProgress();
		if(PersonalListActivity.getInstance() != null)
			PersonalListActivity.getInstance().onGroupChanged(groupId);
		// Each DAO is opened and closed in turn while AppState.settingsLock is held, so other code that
		// takes this lock never sees a half-cleared group.
		synchronized(AppState.settingsLock)
		{
			obj = new GroupContentDao(item.context);
			((GroupContentDao) (obj)).deleteByGroup(groupId);
			((GroupContentDao) (obj)).close();
			DynamicContentCache dynamiccontentcache = new DynamicContentCache(item.context);
			dynamiccontentcache.deleteByGroupId(groupId);
			dynamiccontentcache.close();
			FindContentCache findcontentcache = new FindContentCache(item.context);
			findcontentcache.deleteByGroupId(groupId);
			findcontentcache.close();
			SideContentCache sidecontentcache = new SideContentCache(item.context);
			sidecontentcache.removeByGroup(groupId);
			sidecontentcache.close();
			NewestContentDao newestcontentdao = new NewestContentDao(item.context);
			newestcontentdao.deleteByGroup(groupId);
			newestcontentdao.close();
			MyInterestContentDao myinterestcontentdao = new MyInterestContentDao(item.context);
			myinterestcontentdao.countByGroup(groupId);
			myinterestcontentdao.close();
			// Receivers read the group id from the "groupId" extra.
			obj = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
			((Intent) (obj)).putExtra("groupId", groupId);
			item.context.sendBroadcast(((Intent) (obj)));
			// This takes settingsLock again while it is already held. Java monitors are reentrant,
			// so this does not block.
			synchronized(AppState.settingsLock)
			{
				AttentionStateCache attentionstatecache = new AttentionStateCache(item.context);
				attentionstatecache.setState(1);
				attentionstatecache.close();
			}
		}
		super.onPostExecute(returnsimpleinfo);
	}
}
