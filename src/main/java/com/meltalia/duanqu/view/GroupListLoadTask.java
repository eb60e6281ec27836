/*
 * Loads the next page of groups for a VerticalGroupListView when the list asks for more. The group
 * id arrives as the first execute argument. The task reads and writes the view's package-level
 * fields (pageIndex, filter, loadMode, hasMore4, adapter, coverQueue) directly, so it must run
 * after setup and loadGroups have set them. Covers that are not cached on disk are queued for
 * download on the view's LoadQueue.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;

import com.meltalia.duanqu.data.ReturnGroupListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.GroupApi;

import java.util.List;

final class GroupListLoadTask extends AsyncTask {
	private int groupId;
	final VerticalGroupListView view;

	GroupListLoadTask(VerticalGroupListView view) {
		super();
		this.view = view;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Object obj = fetchGroups(params);
		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		ReturnGroupListInfo info = (ReturnGroupListInfo) result;
		if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
			List<JsonGroup> groups = info.getList();
			if (groups != null && groups.size() > 0) {
				if (NetworkUtil.isNetworkAvailable(view.getContext())) {
					// The queue is stopped before new items are added and restarted afterwards, so
					// one start covers the whole page.
					view.coverQueue.stop();
					for (int i = 0; i < groups.size(); i++) {
						String coverUrl = groups.get(i).getCoverPic();
						if (!FileStorage.isCachedFile(coverUrl)) {
							view.coverQueue.addLoadItem(coverUrl, groups.get(i)
									.getId(), 0);
						}
					}
					view.coverQueue.start();
				}
				view.pageIndex++;
				view.adapter.addGroups(groups);
				view.adapter.notifyDataSetChanged();
				// Ten or more groups counts as a full page. For example, 10 results keep paging
				// on, while 7 end it.
				if (groups.size() >= 10) {
					view.hasMore4 = true;
				} else {
					view.hasMore4 = false;
				}
				view.onPageLoaded(view.hasMore4);
			} else {
				view.onPageLoaded(false);
			}
		} else {
			// A failed or null response only ends the footer's loading state. Unlike an empty
			// page, it does not turn off further paging.
			view.onLoadMoreComplete();
		}
		super.onPostExecute(result);
	}

	private ReturnGroupListInfo fetchGroups(Object... params) {
		ReturnGroupListInfo info = null;
		groupId = (Integer) params[0];
		// Mode 0 pages by pageIndex. Any other mode uses the lastUpdateTime of the last loaded
		// group as a cursor, or 0 when the list is empty.
		if (view.loadMode == 0) {
			GroupApi groupApi = new GroupApi();
			info = groupApi.getHotTagGroups(view.getContext(), groupId,
					view.pageIndex, view.filter);
		} else {
			long lastupdateTime = 0;
			List<JsonGroup> groups = view.adapter.getGroups();
			int size = groups.size();
			if (size > 0)
				lastupdateTime = groups.get(size - 1).getLastUpdateTime();
			GroupApi groupApi = new GroupApi();
			info = groupApi.getNewTagGroups(view.getContext(), groupId,
					lastupdateTime, view.filter);
		}
		return info;
	}
}
