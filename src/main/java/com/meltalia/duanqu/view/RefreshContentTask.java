/*
 * Refreshes a group from its first page after a pull or through loadContents. In the background it
 * fetches the page, replaces the group's cache when the page is non-empty, and starts
 * RefreshInfoTask to update the header. On the main thread it ends the pull, records the refresh
 * time, swaps the list contents and either shows the update prompt or hides the loading view.
 * Failures are passed to GroupRemovedResultTask.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.view.View;

import com.meltalia.duanqu.MainTabActivity;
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
import java.util.Timer;
import java.util.TimerTask;

class RefreshContentTask extends AsyncTask
{

	final GroupContentListView view;
	private final int mode;

	RefreshContentTask(GroupContentListView groupContentListView, int order)
	{
		view = groupContentListView;
		this.mode = order;
	}

	@Override
	protected Object doInBackground(Object[] p1)
	{

		return fetchContents();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		List<AbstractJsonContent> contents = (List<AbstractJsonContent>) result;

		// The pull header is always ended here, so loadContents leaves that step to this task.
		view.listView.finishRefresh();

		long currentTime = System.currentTimeMillis();
		view.showUpdateTime(currentTime);

		synchronized (AppState.settingsLock)
		{
			RefreshTimeDao dao = new RefreshTimeDao(view.getContext());
			// The refresh time is saved even when the fetch failed.
			dao.setGroupRefreshTime(view.groupId, currentTime);
			dao.close();
		}

		// Only a non-empty page replaces what is shown. A failed or empty page keeps the old list.
		if (contents != null && contents.size() > 0)
		{
			if (MainTabActivity.getInstance() != null)
			{
				MainTabActivity.getInstance().stopBackgroundWork();
			}

			view.adapter.clearContents();
			view.displayContents(contents);
		}

		view.canLoad = true;

		// Mode 0 is a pull: it shows the update prompt with updateCount when that is above 0.
		// Other modes came with the full loading view, which is hidden again.
		if (mode == 0)
		{
			if (view.updateCount > 0)
			{
				view.updatePromptLayout.setVisibility(View.VISIBLE);
				view.updateNumText.setText("有组内容更新" + view.updateCount + "条");
				// A one-shot Timer hides the prompt after 1000 ms. The timer is cancelled once the
				// hint has run, so its thread ends.
				final Timer timer1 = new Timer();
				final TimerTask hintTask = new UpdateHintTimerTask(this);
				timer1.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							hintTask.run();
						} finally
						{
							timer1.cancel();
						}
					}
				}, 1000);
			}
		} else
		{
			view.loadingProgress.setVisibility(View.GONE);
			view.contentLayout.setVisibility(View.VISIBLE);
		}
		super.onPostExecute(contents);
	}

	private List<AbstractJsonContent> fetchContents()
	{
		ReturnFirstGroupContentListInfo response = null;
		List<AbstractJsonContent> contents = null;
		ContentService endpoint = new ContentService();
		// Success needs the success code and a response object. A success with no list becomes an
		// empty list instead of a failure.
		response = endpoint.loadGroupContents(view.getContext(), view.groupId);
		if (response != null
				&& response.getResult() == ResultCode.SUCCESS.getCode()
				&& response.getObject() != null)
		{
			contents = response.getObject().getContentList();
			if (view.group == null)
			{
				view.group = new JsonGroup();
			}
			
			// The header is applied in that task's onPostExecute, not from this background method.
			RefreshInfoTask refreshInfoTask = new RefreshInfoTask(this, response);
			refreshInfoTask.execute();

			if (contents == null)
			{
				contents = new ArrayList<AbstractJsonContent>();
			}

		}
		
		// A missing response is reported with code 0, which only produces the data-failure toast.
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
		} 
		else
		{
			int itemCount = contents.size();

			if (contents!=null&&itemCount > 0)
			{
				synchronized (AppState.settingsLock)
				{
					LoginStateStore lsStore = new LoginStateStore(
							view.getContext());
					boolean isLogin = lsStore.isLoggedIn();
					lsStore.close();

					GroupContentDao dao = new GroupContentDao(view.getContext());
					// Keep the locally stored love state when not logged in
					if (!isLogin)
					{
						HashMap<Integer, Integer> loveStateMap = dao
								.getLoveStateMap(view.groupId);
						for (int i = 0; i < contents.size(); i++)
						{
							if (loveStateMap.get(contents.get(i).getId()) != null)
							{
								contents.get(i).setIsLove(
										loveStateMap.get(
												contents.get(i).getId())
												.intValue());
							}
						}
					}

					// The cached rows are replaced with this page, and the max id is the first,
					// newest, item.
					dao.deleteByGroup(view.groupId);
					dao.saveContents(contents);
					dao.setMaxContentId(view.groupId, contents.get(0).getId());

					int count = contents.size();
					int currentMinId = dao.getMinContentId(view.groupId);
					int min = contents.get(count - 1).getId();
					// The min id only moves down. With a stored min of 90 and a page ending at 105
					// it stays 90; with no stored min (0) it becomes 105.
					if ((currentMinId == 0) || (min < currentMinId))
					{
						dao.setMinContentId(view.groupId, min);
					}
					dao.close();
				}
			}
		}
		
		return contents;
	}
}
