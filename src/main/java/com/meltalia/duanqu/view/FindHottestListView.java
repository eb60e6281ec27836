/*
 * Hosts a pull-to-refresh list of hot contents for one category, with a loading overlay that
 * covers the list while a first page is fetched. loadInitial shows the locally cached contents
 * when there are any and otherwise fetches the first page. refresh and loadLatest fetch the first
 * page again, and loadNewer appends the page that follows the adapter's last create time. Every
 * fetch runs in an AsyncTask and shares the loading flag as a gate, and first-page replies also
 * rewrite the local content cache through refreshLoveState. Decoded images sit in two
 * soft-reference maps shared with the adapter, and the rows outside the visible window are
 * recycled when scrolling goes idle.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.FindSideActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.FindSideContentAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.CachePrefs;
import com.meltalia.duanqu.cache.FindContentCache;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.data.ReturnContentListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ShareMenuHelper;
import com.meltalia.duanqu.util.fans.ContentService;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindHottestListView extends FrameLayout {
	public Object lock = new Object();
	
	private boolean initialLoad = true;
	/**
	 * True means no load is running. refresh, loadNewer, loadInitial and loadLatest each set it
	 * false before starting and back to true when they finish, so a call made in between starts no
	 * second fetch.
	 */
	boolean loading = true;
	
	Context context;
	/**
	 * updateNum and contentCount are overwritten from every successful server reply by each fetch
	 * path.
	 */
	int updateNum;
	int contentCount;
	
	protected int pageIndex = 1;
	
	FrameLayout contentLayout;
	RelativeLayout loadingLayout;
	private LinearLayout updatePromptLayout;
	private TextView updateNumText;
	PullToRefreshListView listView;
	/** 数据适配器 */
	FindSideContentAdapter adapter;
	/**
	 * Receives downloaded image bytes for the rows; showList queues preloads into it and
	 * ContentImageListener handles what comes back.
	 */
	private LoadQueue loadQueue;
	/**
	 * Keyed by content id and handed to every adapter, including the ones built by resetAdapter,
	 * so that releaseBitmap and clearBitmaps can recycle what the adapter decoded.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> headBitmapCache;
	private HashMap<Integer, SoftReference<Bitmap>> picBitmapCache;

	/**
	 * 首次加载的标志，首次加载时始终显示Footer
	 */
	private boolean firstPage = true;
	
	/**
	 * Matches a finished download to a row by content id, stores the bytes in ImageUtil's cache
	 * under that row's URL (type 0 for the creator head, type 1 for the topic picture), then
	 * redraws the list; null data does nothing.
	 */
	class ContentImageListener implements LoadQueueListener {

		@Override
		public void parse(long identification, int type, Object data) {
			if (data != null) {
				byte[] d = (byte[]) data;

				// Linear search that stops at the first matching id; bytes for an id no longer in
				// the list are dropped without a redraw.
				for (int i = 0; i < adapter.getContents().size(); i++) {
					AbstractJsonContent c = adapter.getContents().get(i);
					if (identification == c.getId()) {
						if (type == 0) {
							// 头像
							ImageUtil.saveCache(c.getCreator().getHead(), d);
						} else if (type == 1){
							// A row without a picture URL saves nothing but is still redrawn, as
							// is a row matched with any type other than 0 or 1.
							if (c.getPicUrl() != null) {
								// 主题图片
								ImageUtil.saveCache(c.getPicUrl(), d);
							}
						}

						adapter.notifyDataSetChanged();
						return;
					}
				}
			}

			return;
		}
	}
	
	public FindHottestListView(Context context) {
		super(context);
		initView(context);
	}
	
	public FindHottestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public FindHottestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * All three constructors end here. The queue and both bitmap maps are created before the
	 * adapter so that it can be given them.
	 */
	private void initView(Context context) {
		this.context = context;	
		
		loadQueue = new LoadQueue(this.context, null, new ContentImageListener());
		headBitmapCache = new HashMap<Integer,SoftReference<Bitmap> >(); 
		picBitmapCache = new HashMap<Integer,SoftReference<Bitmap> >(); 
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		
		// Inflated with a null parent, so the XML root's own layout params are not applied;
		// addView below sets MATCH_PARENT in both directions instead.
		View rootView = inflater.inflate(R.layout.find_hottest_list_view,
				null);
		
		updatePromptLayout = (LinearLayout) rootView.findViewById(R.id.update_prompt_layout);
		updatePromptLayout.setVisibility(View.GONE);
		updateNumText = (TextView) rootView.findViewById(R.id.update_num_tv);
		
		contentLayout = (FrameLayout) rootView
				.findViewById(R.id.hottest_list_layout);
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.loading_progress);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.hottest_list);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
		listView.setHeaderLineEnabled(true);
		
		adapter = new FindSideContentAdapter(context);
		adapter.setBitmapCache(headBitmapCache);
		adapter.setLargeBitmapCache(picBitmapCache);
		listView.setAdapter(adapter);
		
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The footer is shown before any data arrives, which matches firstPage letting the first
		// batch always keep it.
		listView.showFooter();
		// Scrolling going idle triggers refreshListener, which frees the images outside the
		// visible rows.
		listView.setOnScrollIdleListener(refreshListener);
		
		// A pull reuses the last category given to any load method.
		listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {

			@Override
			public void onRefresh() {
				FindHottestListView.this.refresh(categoryId);								
			}
		});
		// Paging asks for the items after the adapter's last create time, and uses 0 if there is
		// no adapter.
		listView.setOnPageNextListener(new PullToRefreshListView.PageNextListener() {

			@Override
			public void onPageNext() {
				long lastCreateTime = 0;
				if (adapter != null) {
					lastCreateTime = adapter.getLastCreateTime();
				}
				FindHottestListView.this.loadNewer(lastCreateTime, categoryId);
			}
		});
		
		listView.setOnItemClickListener(itemClickListener);
		
		// Rows are expected to carry their ContentItemView as the view tag; the item click
		// listener relies on the same tag.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ContentItemView) view.getTag()).requestDownload(true);
				// Consumed only when the owner's delete dialog was offered; otherwise the item
				// click, which shares the item, still runs when the finger lifts.
				return ShareMenuHelper.isOwner(getContext(), ((ContentItemView) view.getTag()).getContent());
			}
			
		});
		
	}
	
	public final int getItemCount() {
		return adapter.getContents().size();
	}
	/**
	 * Puts the given millisecond time into the pull header in "yy-MM-dd HH:mm" form.
	 */
	private void updateTime(long time) {
		listView.setLastUpdatedText("" + DateUtil.formatDate("yy-MM-dd HH:mm", time));
	}

	/**
	 * The category of the most recent load call. Pull-to-refresh, paging and removeGroupContents
	 * reuse it.
	 */
	protected int categoryId = 0;
	
	
	/**
	 * 拉取最新内容
	 */
	public final void refresh(final int category) {
		if (adapter != null) {
			adapter.getFirstCreateTime();
		}
		
		// Stored before the network check, so later pulls use this category even when this call
		// stops early.
		categoryId = category;
		
		// With no network the pull header is closed and the gate is left as it is.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			listView.finishRefresh();
			return;
		}
		// While another load runs, the header is closed at once and nothing else happens.
		if (!loading) {
			listView.finishRefresh();
		}
		if (loading) {
			loading = false;
			
			(new AsyncTask<Object, Integer, Object>() {
				private List<AbstractJsonContent> fetchContents() {
					List<AbstractJsonContent> result = null;
						
					// The fetch and the cache write run under deviceLock; settingsLock is taken
					// while it is held, both here and inside refreshLoveState.
					synchronized (AppState.deviceLock) {
					ContentService contentservice = new ContentService();
					ReturnContentListInfo returnContentListInfo = contentservice.loadHotContents(getContext(), 0,
							category);
					
					// A null reply or a non-SUCCESS code shows the failure toast from an empty
					// AsyncTask's onPostExecute instead of from this worker thread, and returns
					// null, which onPostExecute treats as failure.
					if (returnContentListInfo == null ||
							returnContentListInfo.getResult() != com.meltalia.duanqu.data.handler.ResultCode.SUCCESS.getCode()) {
						(new AsyncTask<Object, Integer, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								return null;
							}

							protected void onPostExecute(Object result) {
								Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							};
						}).execute();
						
						return null;
					}
					
					updateNum = returnContentListInfo.getUpdateNum();
					contentCount = returnContentListInfo.getCount();
					
					// The server's time goes to CachePrefs, separate from the local time that
					// onPostExecute writes to RefreshTimeDao.
					long lastTime = returnContentListInfo.getTime();
					
					synchronized (AppState.settingsLock) {
						CachePrefs prefs = new CachePrefs(getContext());

						prefs.setLastRefreshTime(lastTime);
						prefs.close();
					}
					
					result = returnContentListInfo.getList();
					// A missing list becomes an empty list, so success with no items stays
					// distinct from failure (null).
					if (result == null) {
						result = new ArrayList<AbstractJsonContent>();
					}
					
					result = refreshLoveState(result, category);
					
					}
					
					return result;
				}
				
				@Override
				protected Object doInBackground(Object... params) {

					return fetchContents();
				}

				// Runs for both success and failure. The header closes, and the time label and
				// RefreshTimeDao get the local current time either way.
				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Object result) {
					listView.finishRefresh();
					
					long currentTime = System.currentTimeMillis();
					
					updateTime(currentTime);
					
					synchronized (AppState.settingsLock) {
						RefreshTimeDao dao = new RefreshTimeDao(getContext());
						
						dao.setFindRefreshTime(currentTime);
						
						dao.close();
					}
					
					List<AbstractJsonContent> list = (List<AbstractJsonContent>) result;
					// Only on success: the hot-update marker is hidden. A non-empty list replaces
					// the adapter's items and stops MainTabActivity's background work, while an
					// empty list keeps the old items and hides the footer.
					if (list != null) {
						FindSideActivity.getInstance().hideHotUpdate();
						
						if (list.size() > 0) {
							if (MainTabActivity.getInstance() != null) {
								MainTabActivity.getInstance().stopBackgroundWork();
							}
							adapter.clearContents();
							
							showList(list);																				
						} else {
							listView.setFooterVisibility(View.GONE);
						}

						pageIndex = 1;
					}

					// Reopened on every outcome, so a failed fetch never blocks later loads.
					loading = true;

					super.onPostExecute(result);
				}

			}).execute();
		}
	}


	/**
	 * Has no network check and no deviceLock, and writes no refresh times; the last create time
	 * serves as the paging cursor.
	 */
	public final void loadNewer(final long lastCreateTime, final int category) {
		categoryId = category;
		
		if (loading) {
			loading = false;
			

			(new AsyncTask<Object, Integer, Object>() {
				private List<AbstractJsonContent> fetchContents() {
					List<AbstractJsonContent> result = null;
					
					// At 100 or more items, paging stops without asking the server: the empty list
					// makes onPostExecute call finishPageNext(false).
					if (adapter.getContentCount() >= 100) {
						return new ArrayList<AbstractJsonContent>();
					}
					
					ContentService contentservice = new ContentService();
					ReturnContentListInfo returnContentListInfo = contentservice.loadHotContents(getContext(), lastCreateTime,
							 category);
					if (returnContentListInfo == null ||
							returnContentListInfo.getResult() != com.meltalia.duanqu.data.handler.ResultCode.SUCCESS.getCode()) {
						(new AsyncTask<Object, Integer, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								return null;
							}

							protected void onPostExecute(Object result) {
								Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							};
						}).execute();
						
						return null;
					}
					
					updateNum = returnContentListInfo.getUpdateNum();
					contentCount = returnContentListInfo.getCount();
					
					returnContentListInfo.getTime();
					
					result = returnContentListInfo.getList();
					if (result == null) {
						result = new ArrayList<AbstractJsonContent>();
					}
					
					// false keeps the local cache as it is; love flags are still applied when
					// logged out.
					result = refreshLoveState(result, category, false);
					
					return result;
				}

				@Override
				protected Object doInBackground(Object... params) {
					return fetchContents();
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Object result) {

					// Items are appended with finishPageNext(true); an empty page gives
					// finishPageNext(false); a failure (null) gives resetPageNext.
					List<AbstractJsonContent> list = (List<AbstractJsonContent>) result;
					if (list != null) {
						if (list.size() > 0) {
							showList(list);														
							listView.finishPageNext(true);
						} else {
							listView.finishPageNext(false);
						}
					} else {
						listView.resetPageNext();
					}

					loading = true;

					super.onPostExecute(result);
				}

			}).execute();
		}
	}
	
	/**
	 * When logged out, love flags kept locally override the ones in the server reply. The content
	 * cache is then wiped and refilled with this batch alone. It therefore holds only the items of
	 * the latest first-page call; a page fetched by loadNewer leaves the cache as it is.
	 */
	private List<AbstractJsonContent> refreshLoveState(List<AbstractJsonContent> source, int category) {
		return refreshLoveState(source, category, true);
	}
	
	/**
	 * The list is changed in place and the same object is returned. A null source returns null
	 * without opening either store.
	 */
	private List<AbstractJsonContent> refreshLoveState(List<AbstractJsonContent> source, int category, boolean replaceCache) {
		
		if (source != null) {
			synchronized (AppState.settingsLock) {
				LoginStateStore store = new LoginStateStore(getContext());
				boolean login = store.isLoggedIn();
				store.close();
				
				FindContentCache cache = new FindContentCache(getContext());
				
				if (!login) {
					HashMap<Integer, Integer> loveStates = cache.getLoveStates();
					for (int i = 0; i < source.size(); i++) {
						// Example: cached love states {7→1} and items with ids 7 and 9: item 7
						// gets isLove 1, and item 9 keeps the server's value.
						if (loveStates.get(source.get(i).getId() ) != null) {
							source.get(i).setIsLove(loveStates.get(source.get(i).getId() ));
						}
					}
				} 
				
				if (replaceCache) {
					cache.deleteAllContents();
					cache.replaceContents(source);
				}
				cache.close();
			}
		}
		
		return source;
	}
	
	public final void loadInitial(final int category) {
		categoryId = category;
		if (loading) {
			loading = false;
			
			boolean hasCached;
			// Any cached content means no fetch at all, even with network; only a pull, loadLatest
			// or paging then reaches the server.
			synchronized (AppState.settingsLock) {
				FindContentCache cache = new FindContentCache(getContext());
				hasCached = cache.hasContents();
				cache.close();
			}
			
			if (hasCached) {
				synchronized (AppState.settingsLock) {
					RefreshTimeDao dao = new RefreshTimeDao(getContext());
					long lastTime = dao.getFindRefreshTime();
					dao.close();
					
					// A non-positive stored time leaves the time label unchanged.
					if (lastTime > 0) {
						updateTime(lastTime);						
					}
				}

				List<AbstractJsonContent> list;
				synchronized (AppState.settingsLock) {
					FindContentCache cache = new FindContentCache(getContext());
					list = cache.getContents();
					cache.close();
				}
				
				// showList appends to whatever the adapter already holds; nothing is cleared on
				// this path.
				showList(list);
				
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				
				loading = true;
				return;
			}
			
			// With no cache and no network, the empty content area is shown with a toast and the
			// gate is reopened.
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				loading = true;
				return;
			}
			
			// The overlay stays up until onPostExecute hides it, on every outcome.
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);

			(new AsyncTask<Object, Integer, Object>() {
				private List<AbstractJsonContent> fetchContents() {
					List<AbstractJsonContent> result = null;
						
					synchronized (AppState.deviceLock) {
					ContentService contentservice = new ContentService();
					ReturnContentListInfo returnContentListInfo = contentservice.loadHotContents(getContext(), 0,
							category);
					
					if (returnContentListInfo == null ||
							returnContentListInfo.getResult() != com.meltalia.duanqu.data.handler.ResultCode.SUCCESS.getCode()) {
						(new AsyncTask<Object, Integer, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								return null;
							}

							protected void onPostExecute(Object result) {
								Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							};
						}).execute();
						
						return null;
					}
					
					updateNum = returnContentListInfo.getUpdateNum();
					contentCount = returnContentListInfo.getCount();
					
					long lastTime = returnContentListInfo.getTime();
					
					synchronized (AppState.settingsLock) {
						CachePrefs prefs = new CachePrefs(getContext());

						prefs.setLastRefreshTime(lastTime);
						prefs.close();
					}
					
					result = returnContentListInfo.getList();
					if (result == null) {
						result = new ArrayList<AbstractJsonContent>();
					}
					
					result = refreshLoveState(result, category);
					
					}
					
					return result;
				}
				
				@Override
				protected Object doInBackground(Object... params) {

					return fetchContents();
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Object result) {
					long currentTime = System.currentTimeMillis();
					
					updateTime(currentTime);
					
					synchronized (AppState.settingsLock) {
						RefreshTimeDao dao = new RefreshTimeDao(getContext());
						
						dao.setFindRefreshTime(currentTime);
						
						dao.close();
					}
					List<AbstractJsonContent> list = (List<AbstractJsonContent>) result;
					if (list != null) {
						if (list.size() > 0) {
							
								showList(list);
									
						} else {
							listView.setFooterVisibility(View.GONE);
						}
					}

					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					loading = true;
					super.onPostExecute(result);
				}

			}).execute();
		}
	}
	
	/**
	 * Null or empty input returns at once and leaves the footer and firstPage as they are.
	 * Otherwise the items are appended, the list redrawn, and their images queued.
	 */
	private void showList(List<AbstractJsonContent> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		
		adapter.addContents(list);
		adapter.notifyDataSetChanged();

		new ContentHelper().preloadImages(getContext(), loadQueue, list);
		
		// 最后一页只有15条内容以下的，不要显示Footer
		if (NetworkUtil.isNetworkAvailable(getContext())) {
			// Example with network: a first batch of 8 keeps the footer and sets firstPage false;
			// a later batch of 8 hides it, and a batch of 15 shows it again. firstPage is set back
			// to true nowhere in this class, and without network the footer is left untouched.
			if (list.size() < 15
					&& !firstPage) {
				listView.setFooterVisibility(View.GONE);
			} else {
				listView.showFooter();
				firstPage = false;
			}
		}
	}
	
	
	/** 释放可视区域之外图像的侦听器 */
	
	TapListener refreshListener = new TapListener() {
		
		// Does the release in an empty AsyncTask's onPostExecute rather than inside the scroll
		// callback itself.
		@Override
		public void onTap() {
			(new AsyncTask<Object, Integer, Object>() {
				
				@Override
				protected Object doInBackground(Object... params) {
				
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {					
					releaseOffscreenBitmaps();
					
					super.onPostExecute(result);
				}
			}).execute();

		}
	};

		

	public final void loadLatest(final int category) {
		categoryId = category;
		// Checked before the gate, so no network leaves loading unchanged and shows no overlay.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (loading) {
			loading = false;
			
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			(new AsyncTask<Object, Integer, Object>() {
				private List<AbstractJsonContent> fetchContents() {
					List<AbstractJsonContent> result = null;
						
					synchronized (AppState.deviceLock) {
					ContentService contentservice = new ContentService();
					ReturnContentListInfo returnContentListInfo = contentservice.loadHotContents(getContext(), 0,
							category);
					
					if (returnContentListInfo == null ||
							returnContentListInfo.getResult() != com.meltalia.duanqu.data.handler.ResultCode.SUCCESS.getCode()) {
						(new AsyncTask<Object, Integer, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								return null;
							}

							protected void onPostExecute(Object result) {
								Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							};
						}).execute();
						
						return null;
					}
					
					updateNum = returnContentListInfo.getUpdateNum();
					contentCount = returnContentListInfo.getCount();
					
					long lastTime = returnContentListInfo.getTime();
					
					synchronized (AppState.settingsLock) {
						CachePrefs prefs = new CachePrefs(getContext());

						prefs.setLastRefreshTime(lastTime);
						prefs.close();
					}
					
					result = returnContentListInfo.getList();
					if (result == null) {
						result = new ArrayList<AbstractJsonContent>();
					}
					
					result = refreshLoveState(result, category);
					
					}
					
					return result;
				}
				
				@Override
				protected Object doInBackground(Object... params) {

					return fetchContents();
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Object result) {
					long currentTime = System.currentTimeMillis();
					
					updateTime(currentTime);
					
					synchronized (AppState.settingsLock) {
						RefreshTimeDao dao = new RefreshTimeDao(getContext());
						
						dao.setFindRefreshTime(currentTime);
						
						dao.close();
					}
					List<AbstractJsonContent> list = (List<AbstractJsonContent>) result;
					if (list != null) {
						// Only on success: resetContents empties the adapter and both bitmap maps,
						// then resetAdapter binds a fresh adapter before the new items are shown.
						// A failure keeps the old items.
						resetContents();
						resetAdapter();
						if (list.size() > 0) {
							showList(list);																				
						} else {
							listView.setFooterVisibility(View.GONE);
						}
					}
					
					// Unlike refresh, the hot-update marker is hidden even when the fetch failed.
					FindSideActivity.getInstance().hideHotUpdate();
					
					loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					loading = true;
					super.onPostExecute(result);
				}

			}).execute();
		}
		
	}
	
	/**
	 * Returns null only when there is no adapter; otherwise it returns what the adapter's
	 * getContents returns.
	 */
	public final List<AbstractJsonContent> getContents() {
		if (adapter == null) {
			return null;
		}
		
		return adapter.getContents();
	}

	/**
	 * Delegates the merge to ContentHelper; no redraw is requested here.
	 */
	public final void updateContent(AbstractJsonContent content) {
		List<AbstractJsonContent> contents = adapter.getContents();
		
		new ContentHelper().syncContentChanges(getContext(), contents, content);
	}

	/**
	 * Leaves only rows with a matching id marked as playing. Example: ids [3,5,8] with contentId 5
	 * plays only 5; an id that is absent clears all of them.
	 */
	public final void setPlayingState(int contentId, boolean playing) {
		List<AbstractJsonContent> contents = adapter.getContents();
		int totalCount = contents.size();
		
		for (int i = 0; i < totalCount; i++) {
			if (contents.get(i).getId() == contentId) {
				contents.get(i).setPlaying(playing);
			} else {
				contents.get(i).setPlaying(false);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The new adapter shares the same bitmap maps, but the old adapter's items are not copied into
	 * it.
	 */
	public final void resetAdapter() {
		adapter = new FindSideContentAdapter(getContext());
		adapter.setBitmapCache(headBitmapCache);
		adapter.setLargeBitmapCache(picBitmapCache);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Opens sharing only while AppState reports network. A long press that returned false lets
	 * this run too.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (AppState.isNetworkAvailable) {
    			AbstractJsonContent content = ((ContentItemView) view.getTag()).getContent();
        		
    			ShareMenuHelper helper = new ShareMenuHelper();
				helper.shareWithCount(getContext(), content);
    		}

		}
		
	};
	
	/**
	 * 将内容更新到列表中
	 */
	public final void addContent(AbstractJsonContent content) {
		if (adapter != null) {
			adapter.updateContent(content);
		}
	}
	
	/**
	 * 显示载入提示
	 */
	public final void showLoading() {
		 // Items are cleared without a redraw. Nothing here hides the overlay; loadInitial and
		 // loadLatest hide it when they finish.
		 if (adapter != null) {
			 adapter.clearContents();
		 }
		 
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 删除某条内容
	 */
	public final void removeContent(int id) {
		 // Affects only the adapter; the local content cache keeps the item, unlike
		 // removeGroupContents.
		 if (adapter != null) {
			 adapter.removeContentById(id);
		 }
	}
	
	/**
	 * 删除某分组的内容
	 */
	public final void removeGroupContents(int groupId) {
		// Removes each item of the group from both the cache and the adapter's list in place.
		// Example: groups [2,2,4] with groupId 2 removes index 0 twice (i-- recovers the shifted
		// item) and keeps 4.
		List<AbstractJsonContent> contents = adapter.getContents();
		
		synchronized (AppState.settingsLock) {
			FindContentCache cache = new FindContentCache(context);
			// 删除某分组的所有内容
			for (int i = 0; i < contents.size(); i++) {
				if (contents.get(i).getGroup().getId() == groupId) {
					cache.deleteContent(contents.get(i).getId());
					contents.remove(i);
					i--;
				}
			}
			
			adapter.notifyDataSetChanged();
			
			cache.close();
		}
	
		// With nothing left, state is reset and loadInitial runs; it fetches from the server only
		// when the cache now reports no contents.
		if (contents.size() == 0) {
			// 重新加载最新的一页数据
			resetContents();
			this.loadInitial(categoryId);
		}
	}
	
	/**
	 * 释放可视区域之外的图像
	 */
	public final void releaseOffscreenBitmaps() {
		// List positions serve directly as content indices, with one row of margin kept on each
		// side. Example: first 5 and last 9 give rangeTop 4 and rangeBottom 10, which frees
		// indices 0–3 and 11 onward and keeps 4–10.
		if (adapter.getCount() > 0) {
			int rangeTop = listView.getFirstVisiblePosition() - 1;
			int rangeBottom = listView.getLastVisiblePosition() + 1;
			
			// 回收可视区域之上的图像
			for (int i = 0; i < rangeTop; i++) {
				if (i <= adapter.getContents().size() - 1) {
					int id = adapter.getContents().get(i).getId();
					releaseBitmap(id);
				}
			}
			
			// 回收可视区域之下的图像
			for (int i = rangeBottom + 1; i < adapter.getCount(); i++) {
				if (i < 0) {
					continue;
				}
				
				if (i > adapter.getCount() - 1) {
					break;
				}
				
				int id = adapter.getContents().get(i).getId();
				releaseBitmap(id);
			}

			// The redraw lets rows whose bitmaps were recycled fetch their images again through
			// the adapter.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Drops the id's entries from both maps and recycles a bitmap only if its soft reference still
	 * holds one; an id with no entries is a no-op.
	 */
	private void releaseBitmap(int id) {
		if (headBitmapCache.get(id) != null) {
			Bitmap headBitmap = headBitmapCache.get(id).get();
			if (headBitmap != null) {
				headBitmapCache.remove(id);
				headBitmap.recycle();
			} else {
				headBitmapCache.remove(id);
			}
		}
		
		if (picBitmapCache.get(id) != null) {
			Bitmap picBitmap = picBitmapCache.get(id).get();
			if (picBitmap != null) {
				picBitmapCache.remove(id);
				picBitmap.recycle();
			} else {
				picBitmapCache.remove(id);
			}
		}
	}
	
	/**
	 * Releases each listed id from the last item to the first, the same way releaseBitmap does,
	 * then empties both maps; entries for ids not in the list are dropped without being recycled.
	 */
	public final void clearBitmaps() {
		List<AbstractJsonContent> contents = adapter.getContents();
		
		if (contents != null) {
			// 从最底部内容逐条释放
			for (int i = contents.size() - 1; i >= 0; i--) {
				if (i <= contents.size() - 1) {
					int id = contents.get(i).getId();
					
					if (headBitmapCache.get(id) != null) {
						Bitmap headBitmap = headBitmapCache.get(id).get();
						if (headBitmap != null) {
							headBitmapCache.remove(id);
							headBitmap.recycle();
						} else {
							headBitmapCache.remove(id);
						}
					}
					
					if (picBitmapCache.get(id) != null) {
						Bitmap picBitmap = picBitmapCache.get(id).get();
						if (picBitmap != null) {
							picBitmapCache.remove(id);
							picBitmap.recycle();
						} else {
							picBitmapCache.remove(id);
						}
					}
				}
			}
		}

		headBitmapCache.clear();
		picBitmapCache.clear();
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * 重置已有状态，清空内容和图像缓存
	 */
	public final void resetContents() {
		// Used by loadLatest before a fresh adapter is bound, and by removeGroupContents before a
		// reload.
		if (adapter != null) {
			adapter.clearContents();
		}
		
		clearBitmaps();
	}
	
	/**
	 * Clears only the persisted cache, not the adapter, and unlike the other FindContentCache uses
	 * here it is not under settingsLock.
	 */
	public final void clearLocalCache() {
		FindContentCache cache = new FindContentCache(getContext());
		cache.deleteAllContents();
		cache.close();
	}
}
