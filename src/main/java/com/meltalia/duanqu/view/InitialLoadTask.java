/*
 * First network load for a group with nothing cached. It fetches the first page in the background,
 * rewrites the group's cache, and starts InitialInfoTask to update the group header. On the main
 * thread it hides the loading view, records the refresh time and shows the list. Failures are
 * passed to GroupRemovedResultTask.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.view.View;

import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnFirstGroupContentListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.fans.ContentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class InitialLoadTask extends AsyncTask
{

	final GroupContentListView view;

	InitialLoadTask(GroupContentListView groupContentListView)
	{
		view = groupContentListView;
	}

	@Override
	protected Object doInBackground(Object[] p1)
	{
		return fetchInitialContents();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		List<AbstractJsonContent> contents = (List<AbstractJsonContent>) result;

		view.loadingProgress.setVisibility(View.GONE);
		view.contentLayout.setVisibility(View.VISIBLE);

		long currentTime = System.currentTimeMillis();
		view.showUpdateTime(currentTime);
		// The refresh time is saved even when the fetch failed.
		synchronized (AppState.settingsLock)
		{
			RefreshTimeDao dao = new RefreshTimeDao(view.getContext());
			dao.setGroupRefreshTime(view.groupId, currentTime);

			dao.close();
		}
		// A null list, meaning a failure, keeps the footer shown; an empty page hides it.
		if (contents != null)
		{
			if (contents.size() == 0)
			{
				view.listView.setFooterVisibility(View.GONE);
			} else
			{
				view.displayContents(contents);
			}
		} else
		{
			view.listView.showFooter();
		}
		// Reopens the gate that loadFromCache closed.
		view.canLoad = true;
		super.onPostExecute(contents);
	}

	private List<AbstractJsonContent> fetchInitialContents()
	{
		ReturnFirstGroupContentListInfo response = null;
		List<AbstractJsonContent> contents = null;
		ContentService endpoint = new ContentService();
		response = endpoint.loadGroupContents(view.getContext(), view.groupId);
		// Success needs the success code and a response object. A success with no list becomes an
		// empty list, so it is not treated as a failure below.
		if (response != null
				&& response.getResult() == ResultCode.SUCCESS.getCode()
				&& response.getObject() != null)
		{
			contents = response.getObject().getContentList();

			if (view.group == null)
			{
				view.group = new JsonGroup();
			}

			// The header update is left to that task's onPostExecute instead of touching views
			// from this background method.
			InitialInfoTask initialInfoTask = new InitialInfoTask(this, response);
			initialInfoTask.execute();

			if (contents == null)
			{
				contents = new ArrayList<AbstractJsonContent>();
			}
		}

		// A null list here means failure. A missing response is reported with code 0, which only
		// produces the data-failure toast.
		if (contents == null)
		{
			if (response != null)
			{
				new GroupRemovedResultTask(view, response.getResult())
						.execute();
			} else
			{
				new GroupRemovedResultTask(view, 0).execute();
			}
		} else
		{
			int itemCount = contents.size();
			synchronized (AppState.settingsLock)
			{
				LoginStateStore lsStore = new LoginStateStore(view.getContext());
				boolean isLogin = lsStore.isLoggedIn();
				lsStore.close();

				GroupContentDao dao = new GroupContentDao(view.getContext());
				// While logged out, the love state stored locally for each content id is put back
				// onto the fresh items.
				if (!isLogin)
				{
					HashMap<Integer, Integer> loveStateMap = dao
							.getLoveStateMap(view.groupId);
					for (int i = 0; i < contents.size(); i++)
					{
						if (loveStateMap.get(contents.get(i).getId()) != null)
						{
							contents.get(i).setIsLove(
									loveStateMap.get(contents.get(i).getId())
											.intValue());
						}
					}
				}

				// The group's cache is replaced, not merged. For an empty page the cache is
				// cleared and the min and max ids are left alone.
				dao.deleteByGroup(view.groupId);
				dao.saveContents(contents);
				if (itemCount > 0)
				{
					// Items are in descending id order, so for ids 120, 118 and 105 the min is set
					// to 105 and the max to 120.
					dao.setMinContentId(view.groupId,
							contents.get(itemCount - 1).getId());
				}

				if (itemCount > 0)
				{
					dao.setMaxContentId(view.groupId, contents.get(0).getId());
				}

				dao.close();
			}

		}

		return contents;
	}
}
