/*
 * Shows a paged, vertical list of groups for the tag selected in TagMainActivity. loadGroups
 * resets nothing by itself and loads a first page with a given filter and mode. Further pages come
 * from GroupListLoadTask through the load-more footer. Both share pageIndex, hasMore4, filter and
 * loadMode on this view. Missing cover images are fetched by coverQueue, saved to the disk cache
 * by CoverImageListener and then drawn by the adapter on the next refresh. RefreshListener lets
 * the adapter trigger a full reset and reload with the stored sort and layout.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.meltalia.duanqu.TagMainActivity;
import com.meltalia.duanqu.adapter.VerticalGroupListAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupListTimeStore;
import com.meltalia.duanqu.cache.GroupSortLayoutDao;
import com.meltalia.duanqu.data.ReturnGroupListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.util.List;

/**
 * 垂直方向的组列表
 */
public class VerticalGroupListView extends LoadMoreListView {

	/**
	 * Receives downloaded cover bytes keyed by group id. It writes them to the cache under that
	 * group's cover URL and refreshes the list, so the adapter can read the file. A null payload
	 * or an id that is no longer in the list is ignored.
	 */
	final class CoverImageListener implements LoadQueueListener {
		@Override
		public void parse(long oid, int type, Object obj) {
			if (obj == null) {
				return;
			}
			byte[] data = (byte[]) obj;
			List<JsonGroup> groups = adapter.getGroups();
			for (int i = 0; i < groups.size(); i++) {
				if (oid == groups.get(i).getId()) {
					ImageUtil.saveCache(adapter.getGroups().get(i).getCoverPic(), data);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 刷新listener
	 */
	public final class RefreshListener implements ActionListener {
		@Override
		public void onConfirm() {

			// The background step does nothing. Sort and layout are read on the UI thread in
			// onPostExecute under AppState.settingsLock, and then the list is reset and reloaded.
			new AsyncTask<Object, Integer, Object>() {
				int layout;
				int sort;

				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					synchronized (AppState.settingsLock) {
						GroupSortLayoutDao grade = new GroupSortLayoutDao(getContext());
						sort = grade.getGroupSort();
						layout = grade.getGroupLayout();
						grade.close();
					}
					initLoadingView();
					loadGroups(layout, sort);
					super.onPostExecute(result);
				}
			}.execute();
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * Read and changed directly by GroupListLoadTask. Its list is the one the helper methods below
	 * edit in place.
	 */
	VerticalGroupListAdapter adapter;
	LoadQueue coverQueue;
	int filter;
	private int groupId;
	/**
	 * True until a page returns fewer than 10 groups. Reset to true by initLoadingView.
	 */
	boolean hasMore4;
	/**
	 * 0 requests hot groups by page number. Any other value requests newer groups by last update
	 * time.
	 */
	int loadMode;
	private RelativeLayout loadingView4;
	/**
	 * Next page number to request. It starts at 1 after initLoadingView and rises after each
	 * non-empty page.
	 */
	int pageIndex;

	public VerticalGroupListView(Context context) {
		super(context);
		setup(context);
	}

	public VerticalGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public VerticalGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	/**
	 * 将数据进行替换，并且刷新
	 * @param group
	 * @param position
	 */
	public final void replaceGroup(JsonGroup group, int position) {
		// Positions at or past the end are ignored, but the list is refreshed either way.
		List<JsonGroup> groups = adapter.getGroups();
		if (position < groups.size()) {
			groups.set(position, group);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 查找组在adapter中的位置
	 * @param id
	 * @return 在adapter中的索引值，找不到时为-1
	 */
	public final int showLoading(int id) {
		List<JsonGroup> groups = adapter.getGroups();
		int index = -1;
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getId() == id) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns null when position is at or past the end of the list.
	 */
	public final JsonGroup getGroup(int position) {
		List<JsonGroup> groups = adapter.getGroups();
		if (position < groups.size())
			return groups.get(position);
		return null;
	}

	/**
	 * 更新群组的信息
	 */
	public final void updateGroup(JsonGroup group) {
		// Copies only the love count and love flag onto the first group with the same id. A
		// missing id still refreshes the list.
		List<JsonGroup> groups = adapter.getGroups();
		for (int i = 0; i < groups.size(); i++) {
			if (group.getId() == groups.get(i).getId()) {
				groups.get(i).setLoveNum(group.getLoveNum());
				groups.get(i).setIsLove(group.getIsLove());
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void setup(Context context) {
		// Must run before any load, since the load tasks and listeners use coverQueue and adapter.
		coverQueue = new LoadQueue(context, null, new CoverImageListener());
		adapter = new VerticalGroupListAdapter(getContext());
		adapter.setListener(new RefreshListener());
		hasMore4 = true;
		getContext();
		addLoadingFooter();

		// Bottom padding of 15 density-independent pixels, converted with the screen density (e.g.
		// 30 px at density 2).
		setLoadingPaddingBottom((int) (15 * AppState.getScreenDensity(getContext())));
		setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Pages use the id last passed to setGroupId.
				new GroupListLoadTask(VerticalGroupListView.this).execute(groupId);
			}
		});
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupListItemHolder holder = (GroupListItemHolder) view.getTag();
				holder.getGroup();
				holder.openGroupContent();
			}
		});
		setAdapter(adapter);
	}

	/*
	 * 压入组ID
	 */
	public final void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public final void setLoadingView(RelativeLayout layout) {
		loadingView4 = layout;
	}

	/**
	 * Clears the list and restarts paging at page 1. Call it before loadGroups for a fresh list.
	 */
	public final void initLoadingView() {
		hasMore4 = true;
		pageIndex = 1;
		adapter.clearGroups();
		adapter.notifyDataSetChanged();
	}

	/**
	 * layout is stored as the filter and type as the load mode, so later pages reuse both. The
	 * group view is hidden while the request runs and shown again when it ends.
	 */
	public final void loadGroups(final int layout, final int type) {
		filter = layout;
		loadMode = type;
		if (loadingView4 != null) {
			loadingView4.setVisibility(View.VISIBLE);
		}
		TagMainActivity.getInstance().setGroupViewVisibility(View.GONE);
		new AsyncTask() {
			private int requestGroupId;

			@Override
			protected Object doInBackground(Object[] params) {
				return fetchGroups(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				ReturnGroupListInfo info = (ReturnGroupListInfo) result;
				TagMainActivity.getInstance().setGroupViewVisibility(View.VISIBLE);
				int currentGroupId = TagMainActivity.getInstance().getSelectedTag();
				// The result is applied only when the tag view is not showing and the selected tag
				// still equals the id this request was made for. Otherwise it is dropped, so a
				// late answer for an earlier tag cannot fill the list.
				if (TagMainActivity.getInstance().getTagViewVisibility() != View.VISIBLE) {
					if (currentGroupId == requestGroupId) {
						if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
							List<JsonGroup> groups = info.getList();
							if (groups != null && groups.size() > 0) {
								if (NetworkUtil.isNetworkAvailable(getContext())) {
									coverQueue.stop();
									for (int i = 0; i < groups.size(); i++) {
										String coverUrl = groups.get(i).getCoverPic();
										if (!FileStorage.isCachedFile(coverUrl)) {
											coverQueue.addLoadItem(coverUrl, groups.get(i).getId(), 0);
										}
									}
									coverQueue.start();
								}
								pageIndex++;
								adapter.addGroups(groups);
								adapter.notifyDataSetChanged();
								// Same full-page rule as GroupListLoadTask: 10 or more groups keep
								// paging on.
								if (groups.size() >= 10) {
									hasMore4 = true;
								} else {
									hasMore4 = false;
								}
								onPageLoaded(hasMore4);
							} else {
								onPageLoaded(false);
							}
						} else {
							onPageLoaded(false);
						}
						if (loadingView4 != null) {
							loadingView4.setVisibility(View.GONE);
						}
					}
				}
				super.onPostExecute(info);
			}

			private ReturnGroupListInfo fetchGroups(Object... params) {
				ReturnGroupListInfo info = null;
				// 获取组ID
				requestGroupId = (Integer) params[0];
				// For both modes, the server time of a non-null response is saved per group id
				// under AppState.settingsLock.
				if (type == 0) {
					GroupApi groupApi = new GroupApi();
					info = groupApi.getHotTagGroups(getContext(), requestGroupId, pageIndex, layout);
					// The server time from each response is stored for this group id under
					// AppState.settingsLock.
					synchronized (AppState.settingsLock) {
						GroupListTimeStore store = new GroupListTimeStore(getContext());
						if (info != null)
							store.saveGroupListTime(requestGroupId, info.getTime());
						store.close();
					}
				} else {
					// Cursor for newer groups: the lastUpdateTime of the last group already
					// loaded, or 0 for an empty list.
					long lastupdateTime = 0;
					List<JsonGroup> groups = adapter.getGroups();
					if (groups != null) {
						int size = groups.size();
						if (size > 0)
							lastupdateTime = groups.get(size - 1).getLastUpdateTime();
					}
					GroupApi groupApi = new GroupApi();
					info = groupApi.getNewTagGroups(getContext(), requestGroupId, lastupdateTime, layout);
					synchronized (AppState.settingsLock) {
						GroupListTimeStore store = new GroupListTimeStore(getContext());
						if (info != null)
							store.saveGroupListTime(requestGroupId, info.getTime());
						store.close();
					}
				}
				return info;
			}
		}.execute(groupId);
	}
}
