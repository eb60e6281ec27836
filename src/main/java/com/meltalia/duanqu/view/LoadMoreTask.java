/*
 * Loads the next older page of a group's contents. The request asks for items below the adapter's
 * last id, and the result is added to both the list and the local cache. It runs only after
 * loadMore has closed canLoad and always reopens it at the end. Failures are passed to
 * GroupRemovedResultTask.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ContentListReturnInfo;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.application.ServiceLocator;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

class LoadMoreTask extends AsyncTask
{

	final GroupContentListView view;
	/**
	 * Always false here, so the branch that hides the loading view does not run.
	 */
	private final boolean showLoading;

	LoadMoreTask(GroupContentListView groupContentListView)
	{
		view = groupContentListView;
		this.showLoading = false;
	}

	@Override
	protected Object doInBackground(Object[] p1)
	{

		return fetchMoreContents();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		List<AbstractJsonContent> contents = (List<AbstractJsonContent>) result;

		if (contents != null)
		{
			view.appendContents(contents);

			// A full page of 20 tells the list that more may follow; any shorter page ends paging.
			if (contents.size() >= 20)
			{
				view.listView.finishPageNext(true);
			} else
			{
				view.listView.finishPageNext(false);
			}
		} else
		{
			// On failure the page-next state is reset, so the user can try paging again.
			view.listView.resetPageNext();
			view.listView.hideFooterProgress();
		}

		view.canLoad = true;

		if (showLoading)
		{
			view.loadingProgress.setVisibility(View.GONE);
			view.contentLayout.setVisibility(View.VISIBLE);
		}
		super.onPostExecute(contents);
	}

	private List<AbstractJsonContent> fetchMoreContents()
	{
		ContentListReturnInfo response = null;

		List<AbstractJsonContent> contents = null;

		Context context = view.getContext();

		int groupId = view.groupId;
		// The oldest id shown so far becomes the lower bound of the request.
		int minContentId = view.adapter.getLastId();

		Gson gson = GsonFactory.createGson();
		String url = ServiceLocator.getServiceUrl("contentService");

		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId", groupId + "");
		requestInfo.addProperty("minContentId", minContentId + "");
		// A max id of 0 leaves the upper bound open, and pageSize 20 matches the threshold in
		// onPostExecute.
		requestInfo.addProperty("maxContentId", 0 + "");
		requestInfo.addProperty("pageSize", 20 + "");

		String accountName = AppState.userAccount;
		// The user field combines the user id and device info, separated by a vertical bar.
		String userName = AppState.userId + "|" + AppState.deviceInfo;
		String xml = requestInfo.getRequestXml(accountName, userName, url,
				"getGroupContents", "content");
		// A null reply leaves response null, and that case is reported below with code 0.
		String json = RequestExecutor.requestAndParse(context, url, xml);

		if (json != null)
		{
			response = gson.fromJson(json, ContentListReturnInfo.class);
		}

		if (response != null
				&& response.getResult() == ResultCode.SUCCESS.getCode())
		{
			contents = response.getList();
		}

		// Any non-success code, or no response at all, leaves contents null and goes to the
		// failure task.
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
			synchronized (AppState.settingsLock)
			{
				LoginStateStore lsStore = new LoginStateStore(view.getContext());
				boolean isLogin = lsStore.isLoggedIn();
				lsStore.close();

				GroupContentDao dao = new GroupContentDao(view.getContext());
				// While logged out, each new item takes the love state stored locally for its id.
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

				// This older page is added to the group's cache, and the min id points at its last
				// item; the max id is left unchanged.
				dao.saveContents(contents);

				int count = contents.size();

				// An empty page changes nothing but the saved rows, and the min id is left alone.
				if (count > 0)
				{
					dao.setMinContentId(view.groupId,
							contents.get(count - 1).getId());
				}

				dao.close();
			}
		}
		return contents;
	}
}
