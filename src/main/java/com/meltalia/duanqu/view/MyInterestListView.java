/*
 * A FrameLayout that shows a user's interest list with pull-to-refresh and paging. loadData shows
 * rows from the local MyInterestContentDao store when that store has any for userId; otherwise it
 * fetches the first page through ContentService on a background thread, saves the page and the
 * refresh time, and then shows it. Pull-to-refresh refetches the first page and replaces the list,
 * and paging fetches after the adapter's last content id and appends the result. All store access
 * runs under AppState.settingsLock, and loadEnabled lets only one load run at a time. Picture
 * bytes arrive through ImageLoadCallback, and soft-referenced bitmap maps shared with the adapter
 * are recycled for offscreen rows when scrolling goes idle.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.InterestContentAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.InterestRefreshTimeDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.MyInterestContentDao;
import com.meltalia.duanqu.data.ContentListReturnInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ShareMenuHelper;
import com.meltalia.duanqu.util.fans.ContentService;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class MyInterestListView extends FrameLayout {

	/**
	 * Fetches picture bytes for appended rows and reports them to ImageLoadCallback.
	 */
	private LoadQueue loadQueue;
	PullToRefreshListView listView;
	private LinearLayout updatePromptLayout;
	RelativeLayout loadingLayout;
	FrameLayout listLayout;
	InterestContentAdapter adapter;

	/**
	 * These two maps are handed to the adapter in initView, so the bitmaps it stores there are the
	 * ones recycleBitmap frees.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> headBitmapCache;
	private HashMap<Integer, SoftReference<Bitmap>> picBitmapCache;

	private TextView titleText;
	private TextView countText;

	private Button leftButton;
	private Button rightButton;

	int totalCount;

	public final int maxCount = 150;

	private Context context;

	/**
	 * Flag values that ImageLoadCallback compares against; appendList queues every download with
	 * flag 1, which is typePic.
	 */
	private final int typeHead = 0;
	private final int typePic = 1;

	private int pageIndex = 0;
	/**
	 * Cleared while a fetch is running and set again in its onPostExecute, so a second load
	 * request is ignored until the first one ends.
	 */
	boolean loadEnabled = true;
	/**
	 * Every store query and fetch uses this id, so setUserId is expected before loadData;
	 * otherwise the queries use 0.
	 */
	int userId;
	/**
	 * Compared with userId on long click; it stays 0 unless setUserId finds the user logged in.
	 */
	int playingId = 0;

	public MyInterestListView(Context context) {
		super(context);
		initView(context);
	}

	public MyInterestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyInterestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The fetch tasks call this from doInBackground. The text update is posted through
	 * onPostExecute, which runs on the main thread, and it reads the captured local count.
	 */
	public final void setTotalCount(int _totalCount) {
		totalCount = _totalCount;
		final int count = totalCount;
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				countText.setText("(" + count + ")");
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Reads the login state under the settings lock. Only a logged-in user gets a playingId:
	 * AppState.settingValue is used first, and getSmsSetting is the fallback when that value is 0.
	 */
	public final void setUserId(int id) {
		userId = id;
		boolean isLogin = false;

		synchronized (AppState.settingsLock) {
			LoginStateStore lsStore = new LoginStateStore(getContext());
			isLogin = lsStore.isLoggedIn();
			lsStore.close();
		}

		if (isLogin) {
			playingId = AppState.settingValue;
			if (playingId == 0) {
				playingId = AppState.getSmsSetting(getContext());
			}
		}
	}

	/**
	 * Sets the flag on rows whose id matches and resets every other row to false, so a new playing
	 * row clears the old one.
	 */
	public final void setContentPlaying(int playingId, boolean setPlaying) {
		List<AbstractJsonContent> playingContentList = adapter.getContents();
		for (int i = 0; i < playingContentList.size(); i++) {
			if (playingContentList.get(i).getId() == playingId) {
				playingContentList.get(i).setPlaying(setPlaying);
			} else {
				playingContentList.get(i).setPlaying(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps one row of margin on each side of the visible range. For example, with first visible
	 * 5, last visible 12 and 30 items, indices 0 to 3 and 14 to 29 are recycled. Indices past the
	 * contents size are skipped.
	 */
	public final void recycleOffscreenImages() {
		if (adapter.getCount() <= 0) {
			return;
		}
		int firstVisibleIndex = listView.getFirstVisiblePosition();
		int lastVisibleIndex = listView.getLastVisiblePosition();
		int recycleCount = 1;

		for (int i = 0; i < firstVisibleIndex - recycleCount; i++) {
			if (i > adapter.getContents().size() - 1) {
				continue;
			}
			recycleBitmap(adapter.getContents().get(i).getId());
		}

		for (int i = lastVisibleIndex + recycleCount + 1; i < adapter.getCount();) {
			if (i < 0 || i > adapter.getCount() - 1) {
				i++;
				continue;
			}
			recycleBitmap(adapter.getContents().get(i).getId());
			i++;
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * A cache entry is removed whether its soft reference was already cleared or not; recycle is
	 * called only when the bitmap is still held.
	 */
	private void recycleBitmap(int contentId) {
		if (headBitmapCache.get(contentId) != null) {
			Bitmap bitmap = headBitmapCache.get(contentId).get();
			if (bitmap != null) {
				headBitmapCache.remove(contentId);
				bitmap.recycle();
			} else {
				headBitmapCache.remove(contentId);
			}
		}
		if (picBitmapCache.get(contentId) != null) {
			Bitmap bitmap = picBitmapCache.get(contentId).get();
			if (bitmap != null) {
				picBitmapCache.remove(contentId);
				bitmap.recycle();
			} else {
				picBitmapCache.remove(contentId);
			}
		}
	}

	/**
	 * Recycles the bitmaps of listed rows in reverse order, then clears both maps so entries for
	 * ids no longer listed are dropped too. When the adapter has no list, nothing is cleared.
	 */
	private void clearCaches() {
		List<AbstractJsonContent> list = adapter.getContents();

		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				recycleBitmap(list.get(i).getId());
			}
			headBitmapCache.clear();
			picBitmapCache.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public final void resetList() {
		clearCaches();
	}

	public final int getItemCount() {
		return adapter.getContents().size();
	}

	/**
	 * Assumes the hosting context is an Activity. The current totalCount is passed to
	 * PersonalListActivity when an instance exists.
	 */
	public final void closeAndUpdate() {
		((Activity) getContext()).finish();
		if (PersonalListActivity.getInstance() != null) {
			PersonalListActivity.getInstance().updateItem(totalCount);
		}
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent and then added with -1, -1 layout params, which means
		// MATCH_PARENT in both directions.
		View layout = LayoutInflater.from(context).inflate(
				R.layout.my_interest_list_view, null);

		titleText = (TextView) layout.findViewById(R.id.title);
		titleText.setText(R.string.interest_title);

		countText = (TextView) layout.findViewById(R.id.num_tv);

		leftButton = (Button) layout.findViewById(R.id.leftBtn);
		rightButton = (Button) layout.findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.GONE);

		updatePromptLayout = (LinearLayout) layout
				.findViewById(R.id.update_prompt_layout);
		updatePromptLayout.setVisibility(View.GONE);

		listLayout = (FrameLayout) layout.findViewById(R.id.list_layout);

		loadingLayout = (RelativeLayout) layout
				.findViewById(R.id.loading_progress);

		listView = (PullToRefreshListView) layout
				.findViewById(R.id.my_interest_list);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderLineEnabled(false);

		addView(layout, new FrameLayout.LayoutParams(-1, -1));

		listView.showFooter();

		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAndUpdate();
			}
		});

		// The scroll-idle tap triggers offscreen bitmap recycling, page-next triggers loadMore,
		// and pull-to-refresh triggers loadMoreOnRefresh.
		listView.setOnScrollIdleListener(reloadListener);
		listView.setOnPageNextListener(new PullToRefreshListView.PageNextListener() {

			@Override
			public void onPageNext() {
				loadMore();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

			@Override
			public void onRefresh() {
				loadMoreOnRefresh();
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starts a download only when setUserId found a nonzero playingId equal to this
				// list's userId. It returns false, so the long press is not reported as consumed.
				if (playingId != 0 && userId == playingId) {
					ContentItemView holder = (ContentItemView) view.getTag();
					holder.requestDownload(false);
				}
				return false;
			}
		});

		headBitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
		picBitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
		// The caches and queue are created here, after the listeners are set; anything that
		// touches them before initView ends would find them null.
		loadQueue = new LoadQueue(this.context, null, new ImageLoadCallback());
		adapter = new InterestContentAdapter(this.context);
		adapter.setBitmapCache(headBitmapCache);
		adapter.setLargeBitmapCache(picBitmapCache);
		listView.setAdapter(adapter);
	}

	public final void reload() {
		clearCaches();
		adapter.clearContents();
		adapter.notifyDataSetChanged();
	}

	/**
	 * A null list leaves the footer alone. An empty list, or one with fewer than 10 rows, hides
	 * the footer, while 10 or more keep it for paging.
	 */
	private void showList(List<AbstractJsonContent> contentList) {
		if (contentList != null) {
			if (contentList.size() > 0) {
				appendList(contentList);
				if (contentList.size() >= 10) {
					listView.showFooter();
				} else {
					listView.setFooterVisibility(View.GONE);
				}
			} else {
				listView.setFooterVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rows reach the adapter first, so they show before their pictures are ready.
	 */
	private void appendList(List<AbstractJsonContent> contentList) {
		if (contentList == null || contentList.size() == 0) {
			return;
		}

		adapter.addContents(contentList);
		adapter.notifyDataSetChanged();

		Context cxt = getContext();
		LoadQueue queue = this.loadQueue;

		// The queue is stopped before new items are added and started again afterwards, but both
		// steps happen only while a network is available.
		if (NetworkUtil.isNetworkAvailable(cxt)) {
			queue.stop();
		}

		for (int i = 0; i < contentList.size(); i++) {
			AbstractJsonContent content = contentList.get(i);
			String headThumb;

			headThumb = content.getPicUrl();
			// Only pictures with a non-empty URL that are not yet in FileStorage are queued, keyed
			// by content id with flag 1, so ImageLoadCallback saves them under the picture URL.
			if (headThumb != null && !headThumb.equals("")) {
				String cacheFile = headThumb;
				if (!FileStorage.isCachedFile(cacheFile)
						&& NetworkUtil.isNetworkAvailable(cxt)) {
					queue.addLoadItem(headThumb, content.getId(), 1);
				}
			}
		}

		if (NetworkUtil.isNetworkAvailable(cxt)) {
			queue.start();
		}
	}

	public final void loadData() {
		if (loadEnabled) {
			boolean hasCache = false;

			synchronized (AppState.settingsLock) {
				MyInterestContentDao iDao = new MyInterestContentDao(
						getContext());

				hasCache = iDao.hasInterestContent(userId);
				iDao.close();
			}

			// Stored rows are shown without any network request. The saved refresh time is shown
			// only when it is positive.
			if (hasCache) {
				long time;
				synchronized (AppState.settingsLock) {
					InterestRefreshTimeDao tDao = new InterestRefreshTimeDao(
							getContext());
					time = tDao.getRefreshTime(userId);

					tDao.close();

					if (time > 0) {
						updateTimeText(time);
					}
				}

				loadingLayout.setVisibility(GONE);
				listLayout.setVisibility(VISIBLE);

				List<AbstractJsonContent> contentList;
				synchronized (AppState.settingsLock) {
					MyInterestContentDao iDao = new MyInterestContentDao(
							getContext());
					contentList = iDao.getContents(userId);

					iDao.close();
				}

				showList(contentList);
			} else if (NetworkUtil.isNetworkAvailable(getContext())) {
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network,
							Toast.LENGTH_SHORT).show();
				} else {
					// The spinner replaces the list until onPostExecute, and loadEnabled blocks
					// other loads meanwhile.
					loadEnabled = false;
					loadingLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);

					new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
						@Override
						protected List<AbstractJsonContent> doInBackground(
								Object... params) {
							List<AbstractJsonContent> newInterestList = null;

							ContentService cs = new ContentService();
							ContentListReturnInfo returnInfo = cs
									.loadMyInterests(getContext(), userId, 0);
							if (returnInfo != null
									&& returnInfo.getResult() == ResultCode.SUCCESS
											.getCode()) {
								newInterestList = returnInfo.getList();
								if (totalCount != returnInfo.getCount()) {
									setTotalCount(returnInfo.getCount());
								}
							}

							// A null list means the request failed or returned nothing. The
							// failure toast is posted through a task whose onPostExecute runs on
							// the main thread, since this code runs in the background.
							if (newInterestList == null) {
								new AsyncTask<Object, Integer, Object>() {
									@Override
									protected Object doInBackground(
											Object... params) {
										return null;
									}

									@Override
									protected void onPostExecute(Object result) {
										Toast.makeText(getContext(),
												R.string.get_data_fail,
												Toast.LENGTH_SHORT).show();
										super.onPostExecute(result);
									}
								}.execute();
							} else {
								if (newInterestList != null
										&& newInterestList.size() > 0) {

									synchronized (AppState.settingsLock) {
										LoginStateStore lsStore = new LoginStateStore(
												getContext());

										boolean isLogin = lsStore.isLoggedIn();
										lsStore.close();
										MyInterestContentDao iDao = new MyInterestContentDao(
												getContext());
										if (!isLogin) {
											// 当用户未登录时（包括登录后注销），如果在数据库中以存储了喜欢状态，在更新列表时就需要保留该状态，以没有再次请求服务
											HashMap<Integer, Integer> stateMap = iDao
													.getLoveStates(userId);
											for (int i = 0; i < newInterestList
													.size(); i++) {
												if (stateMap
														.get(newInterestList
																.get(i).getId()) != null) {
													newInterestList.get(i)
															.setIsLove(
																	stateMap.get(newInterestList
																			.get(i)
																			.getId()));
												}
											}
										}

										// Rows stored for other users are deleted before this
										// user's first page is saved.
										iDao.deleteByOtherUser(userId);
										iDao.saveContents(newInterestList,
												userId);
										iDao.close();
									}
								}
							}
							return newInterestList;
						}

						@Override
						protected void onPostExecute(
								List<AbstractJsonContent> result) {

							// The refresh time is saved even when the fetch failed. An empty or
							// null result hides the list layout.
							long i = System.currentTimeMillis();
							updateTimeText(i);
							synchronized (AppState.settingsLock) {
								InterestRefreshTimeDao tDao = new InterestRefreshTimeDao(
										getContext());
								tDao.saveRefreshTime(userId, i);
								tDao.close();
							}
							loadEnabled = true;
							loadingLayout.setVisibility(View.GONE);
							if (result != null) {
								if (result.size() > 0) {
									listLayout.setVisibility(View.VISIBLE);
									showList(result);
								} else {
									listLayout.setVisibility(View.GONE);
								}
							} else {
								listLayout.setVisibility(View.GONE);
							}
							super.onPostExecute(result);
						}
					}.execute();
				}
			} else {
				// No stored rows and no network: the spinner is hidden and nothing is fetched.
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * When another load is running, finishRefresh still runs, so the pull-to-refresh header does
	 * not stay in its refreshing state.
	 */
	private void loadMoreOnRefresh() {
		if (loadEnabled) {
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
				listView.finishRefresh();
			} else {
				loadEnabled = false;
				new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
					@Override
					protected List<AbstractJsonContent> doInBackground(
							Object... params) {
						List<AbstractJsonContent> newInterestList = null;

						ContentService cs = new ContentService();
						ContentListReturnInfo returnInfo = cs.loadMyInterests(
								getContext(), userId, 0);
						if (returnInfo != null
								&& returnInfo.getResult() == ResultCode.SUCCESS
										.getCode()) {
							newInterestList = returnInfo.getList();
							if (totalCount != returnInfo.getCount()) {
								setTotalCount(returnInfo.getCount());
							}
						}

						if (newInterestList == null) {
							new AsyncTask<Object, Integer, Object>() {
								@Override
								protected Object doInBackground(
										Object... params) {
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									Toast.makeText(getContext(),
											R.string.get_data_fail,
											Toast.LENGTH_SHORT).show();
									super.onPostExecute(result);
								}
							}.execute();
						} else {
							if (newInterestList != null
									&& newInterestList.size() > 0) {

								synchronized (AppState.settingsLock) {
									LoginStateStore lsStore = new LoginStateStore(
											getContext());

									boolean isLogin = lsStore.isLoggedIn();
									lsStore.close();
									MyInterestContentDao iDao = new MyInterestContentDao(
											getContext());
									if (!isLogin) {
										// 当用户未登录时（包括登录后注销），如果在数据库中以存储了喜欢状态，在更新列表时就需要保留该状态，以没有再次请求服务
										HashMap<Integer, Integer> stateMap = iDao
												.getLoveStates(userId);
										for (int i = 0; i < newInterestList
												.size(); i++) {
											if (stateMap
													.get(newInterestList
															.get(i).getId()) != null) {
												newInterestList.get(i)
														.setIsLove(
																stateMap.get(newInterestList
																		.get(i)
																		.getId()));
											}
										}
									}

									iDao.deleteByOtherUser(userId);
									iDao.saveContents(newInterestList, userId);
									iDao.close();
								}
							}
						}
						return newInterestList;
					}

					@Override
					protected void onPostExecute(List<AbstractJsonContent> result) {

						long i = System.currentTimeMillis();
						updateTimeText(i);
						synchronized (AppState.settingsLock) {
							InterestRefreshTimeDao tDao = new InterestRefreshTimeDao(
									getContext());
							tDao.saveRefreshTime(userId, i);
							tDao.close();
						}

						// The list layout is shown even after a failed fetch. reload runs only for
						// a non-null result, so a failure keeps the rows already shown.
						listView.finishRefresh();
						loadEnabled = true;
						long time = System.currentTimeMillis();

						updateTimeText(time);
						synchronized (AppState.settingsLock) {
							InterestRefreshTimeDao tDao = new InterestRefreshTimeDao(
									getContext());
							tDao.saveRefreshTime(userId, time);
							tDao.close();
						}

						loadingLayout.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
						if (result != null) {
							// Background work in MainTabActivity is stopped before the list is
							// cleared and refilled with the fresh first page.
							if (MainTabActivity.getInstance() != null) {
								MainTabActivity.getInstance()
										.stopBackgroundWork();
							}
							reload();
							showList(result);
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		} else {
			listView.finishRefresh();
		}
	}

	/**
	 * There is no network check here; a failed request gives a null list, which takes the retry
	 * path in onPostExecute.
	 */
	public final void loadMore() {
		if (loadEnabled) {
			loadEnabled = false;
			final boolean hideLayouts = false;
			new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
				@Override
				protected List<AbstractJsonContent> doInBackground(
						Object... params) {
					List<AbstractJsonContent> newInterestList = null;

					ContentService cs = new ContentService();
					ContentListReturnInfo returnInfo = cs.loadMyInterests(
							getContext(), userId, adapter.getLastContentId());
					if (returnInfo != null
							&& returnInfo.getResult() == ResultCode.SUCCESS
									.getCode()) {
						newInterestList = returnInfo.getList();
						if (totalCount != returnInfo.getCount()) {
							setTotalCount(returnInfo.getCount());
						}
					}

					if (newInterestList == null) {
						new AsyncTask<Object, Integer, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								Toast.makeText(getContext(),
										R.string.get_data_fail,
										Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							}
						}.execute();
					} else {
						if (newInterestList != null
								&& newInterestList.size() > 0) {

							synchronized (AppState.settingsLock) {
								LoginStateStore lsStore = new LoginStateStore(
										getContext());

								boolean isLogin = lsStore.isLoggedIn();
								lsStore.close();
								MyInterestContentDao iDao = new MyInterestContentDao(
										getContext());
								if (!isLogin) {
									// 当用户未登录时（包括登录后注销），如果在数据库中以存储了喜欢状态，在更新列表时就需要保留该状态，以没有再次请求服务
									HashMap<Integer, Integer> stateMap = iDao
											.getLoveStates(userId);
									for (int i = 0; i < newInterestList.size(); i++) {
										if (stateMap.get(newInterestList.get(i)
												.getId()) != null) {
											newInterestList.get(i).setIsLove(
													stateMap.get(newInterestList
															.get(i).getId()));
										}
									}
								}

								// A later page is added to the stored pages, not put in their place.
								iDao.saveContents(newInterestList, userId);
								iDao.close();
							}
						}
					}
					return newInterestList;
				}

				@Override
				protected void onPostExecute(List<AbstractJsonContent> result) {
					// Exactly 10 rows means another page may follow; any other count ends paging.
					// After a null result the page-next state and the footer progress are reset,
					// so the user can try again.
					loadEnabled = true;
					boolean hasMoreData = false;
					if (result != null) {
						appendList(result);
						if (result.size() == 10) {
							hasMoreData = true;
							listView.finishPageNext(hasMoreData);
						} else {
							hasMoreData = false;
							listView.finishPageNext(hasMoreData);
						}
					} else {
						listView.resetPageNext();
						listView.hideFooterProgress();
					}
					if (hideLayouts) {
						loadingLayout.setVisibility(GONE);
						listLayout.setVisibility(GONE);
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	/**
	 * The pattern gives a two-digit year, then month and day, then hours and minutes on a 24-hour
	 * clock.
	 */
	private void updateTimeText(long time) {
		listView.setLastUpdatedText("" + DateUtil.formatDate("yy-MM-dd HH:mm", time));
	}

	/**
	 * These calls only reach the adapter, and no notifyDataSetChanged follows them here.
	 */
	public final void addContent(AbstractJsonContent content) {
		if (adapter != null) {
			adapter.updateContent(content);
		}
	}

	public final void removeContent(int contentId) {
		if (adapter != null) {
			adapter.removeContent(contentId);
		}
	}

	public final void updateContentCount(int groupId) {
		if (adapter != null) {
			adapter.removeContentsByGroup(groupId);
			adapter.notifyDataSetChanged();
		}
	}

	public final void clearItems() {
		adapter.clearContents();
	}

	/**
	 * Counts the stored rows of the group and asks PersonalListActivity to remove that many. Rows
	 * are then removed from the adapter's list in place, and each removal steps i back. For groups
	 * [A, B, B, C], removing B at index 1 moves the second B to index 1, and i-- makes the loop
	 * check that index again.
	 */
	public final void removeByGroup(int groupId) {
		List<AbstractJsonContent> contents = adapter.getContents();
		synchronized (AppState.settingsLock) {
			MyInterestContentDao daoDao = new MyInterestContentDao(context);
			int count = daoDao.countByGroup(groupId);
			if (count > 0 && PersonalListActivity.getInstance() != null) {
				PersonalListActivity.getInstance().removeItem(count);
			}
			for (int i = 0; i < contents.size(); i++) {
				// Each row needs a non-null group here.
				if (contents.get(i).getGroup().getId() == groupId) {
					contents.remove(i);
					i--;
				}
			}
			adapter.notifyDataSetChanged();
			daoDao.close();
		}
		// Once the group was the last thing shown, the list is cleared and loaded again through
		// loadData.
		if (contents.size() == 0) {
			reload();
			loadData();
		}
	}

	public final List<AbstractJsonContent> getContents() {
		return adapter.getContents();
	}

	public final void updateContentState(AbstractJsonContent content) {
		List<AbstractJsonContent> contents = adapter.getContents();
		// ContentHelper applies the changed content to the adapter's rows.
		ContentHelper.syncContentChanges(getContext(), contents, content);
	}

	/**
	 * Receives bytes from the LoadQueue, keyed by content id and flag. The bytes are saved to the
	 * image cache under the URL that the flag selects, and the adapter is refreshed so the row can
	 * use them.
	 */
	final class ImageLoadCallback implements LoadQueueListener {

		@Override
		public void parse(long id, int flag, Object object) {
			if (object == null) {
				return;
			}

			// A non-null result is always expected to be a byte array.
			byte[] bytes = (byte[]) object;

			for (int i = 0; i < adapter.getContents().size(); i++) {
				AbstractJsonContent content = adapter.getContents().get(i);
				// The id arrives as a long and is compared with the int content id widened to
				// long. Only the first matching row is handled before the loop breaks.
				if (id == content.getId()) {
					// Flag 0 files the bytes under the creator's head URL, and flag 1 under the
					// content's picture URL.
					if (flag == typeHead) {
						ImageUtil.saveCache(content.getCreator().getHead(),
								bytes);
					} else {
						if (flag == typePic) {
							ImageUtil.saveCache(adapter.getContents().get(i)
									.getPicUrl(), bytes);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}

			return;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Sharing only runs when AppState reports a network. The row's tag must be a
			// ContentItemView.
			if (AppState.isNetworkAvailable) {
				ContentItemView holder = (ContentItemView) view.getTag();
				AbstractJsonContent content = holder.getContent();
				ShareMenuHelper shareMenuHelper = new ShareMenuHelper();
				shareMenuHelper.shareWithCount(getContext(), content);
			}
		}
	};

	TapListener reloadListener = new TapListener() {

		@Override
		public void onTap() {
			// Recycling runs in onPostExecute on the main thread after the empty background step,
			// so it happens after this tap callback has returned.
			new AsyncTask<Object, Integer, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					recycleOffscreenImages();
					super.onPostExecute(result);
				}
			}.execute();
		}
	};
}
