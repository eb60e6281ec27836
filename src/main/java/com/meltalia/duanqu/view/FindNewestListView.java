/*
 * Shows the newest-content feed for one category in a pull-to-refresh list, using a stored copy in
 * NewestContentDao and network pages from ContentService. loadInitial shows the stored list if
 * there is one and otherwise fetches page one. Pulling down calls refreshContent, paging calls
 * loadMore with the adapter's last content id, and reload replaces everything. The four loaders
 * share the loadIdle flag, so while one of them runs the others do nothing. Bitmaps sit in two
 * id-keyed soft-reference maps shared with the adapter, and they are recycled once offscreen or on
 * release.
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
import com.meltalia.duanqu.adapter.FindSideFeedAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.NewestContentDao;
import com.meltalia.duanqu.cache.NewestIdCache;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.data.ReturnContentListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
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

public class FindNewestListView extends FrameLayout {
	Context context;
	RelativeLayout loadingLayout;
	FrameLayout listLayout;
	private LinearLayout updatePromptLayout;
	private TextView updateNumText;
	PullToRefreshListView listView;
	FindSideFeedAdapter adapter;
	/**
	 * Keyed by content id and handed to the adapter by reference, so bitmaps the adapter stores
	 * here are the ones recycleBitmap and recycleAllBitmaps find. Soft references let the
	 * collector drop them under memory pressure, which is why every read checks get() for null.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> headBitmaps;
	private HashMap<Integer,SoftReference<Bitmap>> picBitmaps;
	public Object lock=new Object();
	private LoadQueue imageLoadQueue;
	int updateNum;
	private boolean firstLoad=true;
	private boolean noMoreData=false;
	int totalCount;
	int page;
	/**
	 * Category used by pull-to-refresh and paging. It is set by loadMore, loadInitial and reload,
	 * but not by refreshContent(int).
	 */
	int categoryId;
	public FindNewestListView(Context context) {
		super(context);
		init(context);
	}

	public FindNewestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FindNewestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Installs a fresh adapter on the same two bitmap maps. reload calls it after clearContents,
	 * so the list restarts from an empty adapter rather than reusing the old one.
	 */
	public void bindAdapter() {
		adapter = new FindSideFeedAdapter(getContext());
		adapter.setBitmapCache(headBitmaps);
		adapter.setLargeBitmapCache(picBitmaps);
		listView.setAdapter(adapter);
	}
	private void init(Context context) {
		this.context=context;
		// Image bytes downloaded through this queue come back to BitmapLoadListener.parse.
		// showList feeds it through ContentHelper.preloadImages.
		imageLoadQueue = new LoadQueue(this.context, null, new BitmapLoadListener());
		headBitmaps=new HashMap<Integer,SoftReference<Bitmap>>();
		picBitmaps=new HashMap<Integer,SoftReference<Bitmap>>();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and then added with explicit fill-parent params, because
		// inflating without a root drops the layout root's own params.
		View view=inflater.inflate(R.layout.find_hottest_list_view, null);
		updatePromptLayout=(LinearLayout)view.findViewById(R.id.update_prompt_layout);
		updatePromptLayout.setVisibility(View.GONE);
		updateNumText=(TextView)view.findViewById(R.id.update_num_tv);
		listLayout=(FrameLayout) view.findViewById(R.id.hottest_list_layout);
		loadingLayout=(RelativeLayout)view.findViewById(R.id.loading_progress);
		listView=(PullToRefreshListView)view.findViewById(R.id.hottest_list);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderLineEnabled(true);
		
		adapter = new FindSideFeedAdapter(context);
		adapter.setBitmapCache(headBitmaps);
		adapter.setLargeBitmapCache(picBitmaps);
		listView.setAdapter(adapter);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		listView.showFooter();
		// On scroll idle, refreshListener defers recycleOffscreenBitmaps.
		listView.setOnScrollIdleListener(refreshListener);
		listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
			@Override
			public void onRefresh() {
				refreshContent(categoryId);
			
			}
		});
		listView.setOnPageNextListener(new PullToRefreshListView.PageNextListener() {
			@Override
			public void onPageNext() {
				// With no adapter the id stays 0. That is the same value the first-page loads
				// send, so loadMore would fetch the top page.
				int lastId = 0;
				if (adapter != null) {
					lastId = adapter.getLastContentId();
				}
				loadMore(lastId,categoryId);
			}
		});
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag holds its ContentItemView, and the download request fires on
				// every long press whether or not the item is the user's.
				ContentItemView itemView = (ContentItemView) view.getTag();
				itemView.requestDownload(true);
				// Consumed only when the owner's delete dialog was offered, so the release does
				// not also share.
				return ShareMenuHelper.isOwner(getContext(), itemView.getContent());
			}
		});
	}
	private void showUpdateTime(long time){
		listView.setLastUpdatedText(DateUtil.formatDate("yy-MM-dd HH:mm",time)+""
		);
	}
	public int getContentCount(){
		return adapter.getContents().size();
	}
	public void refreshContent(final int id){
		int maxId = 0;
		if (adapter != null) {
			maxId = adapter.getFirstContentId();
		}
			// Offline, the pull header is closed right away so it does not keep spinning.
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				listView.finishRefresh();
			} else {
				// If another load holds loadIdle, the pull is ended at once and no request is
				// made.
				if (!loadIdle) listView.finishRefresh();
				if (loadIdle) {
					loadIdle = false;
					new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
						@Override
						protected List<AbstractJsonContent> doInBackground(Object... params) {
							List<AbstractJsonContent> list = null;
							synchronized (AppState.recordLock) {
								ContentService contentService = new ContentService();
								// An id of 0 asks for the top page of the given category.
								ReturnContentListInfo info = contentService.loadNewContents(getContext(), 0,id);
								if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
									updateNum = info.getUpdateNum();
									totalCount = info.getCount();
									long time = info.getTime();
									list = info.getList();
									if (list == null) {
										list = new ArrayList<AbstractJsonContent>();
									}
									// The stored copy is replaced by this page and its first id is
									// recorded. Both writes happen on the background thread, each
									// under settingsLock inside saveNewestContents and
									// saveNewestId.
									saveNewestContents(list);
									saveNewestId(list);
								} else {
									// A Toast must be shown from the UI thread, so failure is
									// reported through a task whose onPostExecute runs there.
									new LoadFailedToastTask(FindNewestListView.this).execute();
									list = null;
								}
							}
							return list;
						}
						@Override
						protected void onPostExecute(List<AbstractJsonContent> lists) {
							// The new time is stored and shown both on success and on failure.
							listView.finishRefresh();
							long time = System.currentTimeMillis();
							showUpdateTime(time);
							synchronized (AppState.settingsLock) {
								RefreshTimeDao timeDao = new RefreshTimeDao(getContext());
								timeDao.setNewestRefreshTime(time);
								timeDao.close();
							}
							if (lists != null) {
								FindSideActivity.getInstance().hideNewUpdate();
								if (lists.size() > 0) {
									if (MainTabActivity.getInstance() != null) {
										MainTabActivity.getInstance().stopBackgroundWork();
									}
									// A non-empty result replaces the adapter's items instead of
									// appending to them. An empty one keeps the old items and only
									// hides the footer.
									adapter.clearContents();
									showList(lists);
								} else {
									listView.setFooterVisibility(View.GONE);
								}
								page=1;
							}
							loadIdle = true;
							super.onPostExecute(lists);
						}

					}.execute();
				}

			}
	}
	public void loadMore(final int lastId,final int categoryId) {
		// Saved so later pulls and page-next calls reuse this category.
		this.categoryId=categoryId;
		if (loadIdle) {
			loadIdle = false;
			new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
				@Override
				protected List<AbstractJsonContent> doInBackground(Object... params) {
					List<AbstractJsonContent> list = null;
					/*
					 * 判断覆盖前本地缓存数据量，如果达到100就要停止分页
					 */
					if(adapter.getContentCount() >= 100){
						list = new ArrayList<AbstractJsonContent>();
					}else{
						ContentService contentService = new ContentService();
						// lastId comes from the adapter's last item, so the server returns the
						// items after it.
						ReturnContentListInfo info = contentService.loadNewContents(getContext(), lastId,categoryId);
						if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
							updateNum = info.getUpdateNum();
							totalCount = info.getCount();
							long time = info.getTime();
							list = info.getList();
							if (list == null) {
								list = new ArrayList<AbstractJsonContent>();
							}	
							// The stored list is extended in onPostExecute once this page is shown.
							// saveNewestId is not called, so the recorded first id stays that of the top page.
						} else {
							new LoadFailedToastTask(FindNewestListView.this).execute();
							list = null;
						}
					}						
					return list;
				}

				@Override
				protected void onPostExecute(List<AbstractJsonContent> lists) {
					// There are three outcomes. A non-empty page is appended and
					// finishPageNext(true) is called; an empty page calls finishPageNext(false); a
					// failed fetch (null) calls resetPageNext.
					if (lists != null) {
						if (lists.size() > 0) {
							showList(lists);
							// saveNewestContents wipes and rewrites the table, so passing the
							// whole adapter list stores every page shown so far, not just this
							// one.
							saveNewestContents(adapter.getContents());
							listView.finishPageNext(true);
						} else {
							listView.finishPageNext(false);
						}
						
					} else {
						listView.resetPageNext();
					}
					loadIdle = true;
					super.onPostExecute(lists);
				}

			}.execute();
		}
	}
	/**
	 * 加载最新分享
	 * @param categoryId 类别Id
	 */
	public void loadInitial(int categoryId) {
		this.categoryId=categoryId;
		if (loadIdle) {
			loadIdle = false;
			//本地有记录就显示本地
			boolean hasRecord = false;
			// Each store access opens its own DAO under settingsLock and closes it before the lock
			// is released.
			synchronized (AppState.settingsLock) {
				NewestContentDao dao = new NewestContentDao(getContext());
				hasRecord = dao.hasNewest();
				dao.close();
			}
			if (hasRecord) {
				long time = 0l;
				synchronized (AppState.settingsLock) {
					RefreshTimeDao timeDao = new RefreshTimeDao(getContext());
					time = timeDao.getNewestRefreshTime();
					timeDao.close();
					// Only a positive stored time is shown in the pull header.
					if(time>0){
						showUpdateTime(time);
					}
				}	
				List<AbstractJsonContent> list = null;
				synchronized (AppState.settingsLock) {
					NewestContentDao dao = new NewestContentDao(getContext());
					list = dao.getContents();
					dao.close();
				}
				showList(list);
				loadingLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				// No task was started on this path, so the gate is reopened here instead of in
				// onPostExecute.
				loadIdle=true;
			} else {
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					loadingLayout.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
					loadIdle=true;
				} else {
					// The spinner replaces the list until onPostExecute swaps them back.
					loadingLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
					new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
						@Override
						protected List<AbstractJsonContent> doInBackground(Object... params) {
							List<AbstractJsonContent> list = null;
							synchronized (AppState.recordLock) {
								ContentService contentService = new ContentService();
								ReturnContentListInfo info = contentService.loadNewContents(getContext(), 0,categoryId);
								if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
									updateNum = info.getUpdateNum();
									totalCount = info.getCount();
									long time = info.getTime();
									list = info.getList();
									if (list == null) {
										list = new ArrayList<AbstractJsonContent>();
									}
									saveNewestContents(list);
									saveNewestId(list);
								} else {
									new LoadFailedToastTask(FindNewestListView.this).execute();
									list = null;
								}
							}
							
							return list;
						}
						@Override
						protected void onPostExecute(List<AbstractJsonContent> lists) {
							long time = System.currentTimeMillis();
							showUpdateTime(time);
							synchronized (AppState.settingsLock) {
								RefreshTimeDao timeDao = new RefreshTimeDao(getContext());
								timeDao.setNewestRefreshTime(time);
								timeDao.close();
							}
							loadingLayout.setVisibility(View.GONE);
							listLayout.setVisibility(View.VISIBLE);
							// Unlike refreshContent, the adapter is not cleared first, so results
							// are added to whatever it already holds.
							if (lists != null) {
								if (lists.size() > 0) {
									
									showList(lists);
								} else {
									listView.setFooterVisibility(View.GONE);
								}
							}
							loadIdle = true;
							super.onPostExecute(lists);
						}

					}.execute();
				}
			}

		}

	}
	/**
	 * Adds items to the adapter, starts their image downloads and sets the footer. Null or empty
	 * input returns before touching the footer.
	 */
	private void showList(List<AbstractJsonContent> list) {
		if (list == null || list.size() <= 0)
			return;
		adapter.addContents(list);
		adapter.notifyDataSetChanged();
		new ContentHelper().preloadImages(getContext(), imageLoadQueue, list);
		// Offline, the footer is left as it was.
		if(!NetworkUtil.isNetworkAvailable(getContext())){
			return;
		}
		// A short page hides the footer. For example, 10 items hides it while 15 or more shows it.
		if(list.size()<15&&!noMoreData){
			listView.setFooterVisibility(View.GONE);
		}
		else
		{
			listView.showFooter();
			noMoreData=false;
			
		}
	}

	/**
	 * 保存最新列表到本地
	 */
	private void saveNewestContents(List<AbstractJsonContent> list) {
		if (list == null) {
			return;
		}
		synchronized (AppState.settingsLock) {
			LoginStateStore loginStore = new LoginStateStore(getContext());
			boolean loggedIn = loginStore.isLoggedIn();
			loginStore.close();
			NewestContentDao dao = new NewestContentDao(getContext());
			// When logged out, like states from the stored rows are copied onto matching incoming
			// items before the table is wiped, so local likes survive. For example, stored id 42
			// with love 1 makes incoming item 42 setIsLove(1). This changes the passed items
			// themselves, which in loadMore are the adapter's.
			if (!loggedIn) {
				HashMap<Integer, Integer> loveStates = dao.getLoveStates();
				for (int i = 0; i < list.size(); i++) {
					if (loveStates.get(list.get(i).getId()) != null) {
						list.get(i).setIsLove(loveStates.get(list.get(i).getId()).intValue());
					}
				}
			}
			// After this step the table holds exactly the list passed in.
			dao.deleteAll();
			dao.saveContents(list);
			dao.close();
		}
	}

	/**
	 * 记录列表中第一条的Id
	 */
	private void saveNewestId(List<AbstractJsonContent> list) {
		// Only the first item's id is recorded. An empty or null list leaves the earlier id in
		// place.
		if (list != null && list.size() > 0) {
			synchronized (AppState.settingsLock) {
				NewestIdCache idCache = new NewestIdCache(getContext());
				idCache.saveNewestId(list.get(0).getId());
				idCache.close();
			}
		}
	}

	public void reload(int categoryId) {
		this.categoryId=categoryId;
		// Offline, only a toast is shown and loadIdle is left unchanged.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {
			if (loadIdle) {
				loadIdle = false;
				loadingLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				new AsyncTask<Object, Integer, List<AbstractJsonContent>>() {
					@Override
					protected List<AbstractJsonContent> doInBackground(Object... params) {
						List<AbstractJsonContent> list = null;
						synchronized (AppState.recordLock) {
							ContentService contentService = new ContentService();
							ReturnContentListInfo info = contentService.loadNewContents(getContext(), 0,categoryId);
							if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
								updateNum = info.getUpdateNum();
								totalCount = info.getCount();
								long time = info.getTime();
								list = info.getList();
								if (list == null) {
									list = new ArrayList<AbstractJsonContent>();
								}
								saveNewestContents(list);
								saveNewestId(list);
							} else {
								new LoadFailedToastTask(FindNewestListView.this).execute();
								list = null;
							}
						}
						return list;
					}
					@Override
					protected void onPostExecute(List<AbstractJsonContent> lists) {
						long time = System.currentTimeMillis();
						showUpdateTime(time);
						synchronized (AppState.settingsLock) {
							RefreshTimeDao timeDao = new RefreshTimeDao(getContext());
							timeDao.setNewestRefreshTime(time);
							timeDao.close();
						}
						loadingLayout.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
						if (lists != null) {
							// On success the old items and bitmaps are dropped and a new adapter
							// is bound before the new page is shown. On failure (null) the current
							// list stays.
							clearContents();
							bindAdapter(); //重新绑定
							if (lists.size() > 0) {
								FindSideActivity.getInstance().hideNewUpdate();
								showList(lists);
							} else {
								listView.setFooterVisibility(View.GONE);
							}
						}
						loadingLayout.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
						loadIdle=true;
						super.onPostExecute(lists);
					}

				}.execute();
			}

		}
	}

	/**
	 * Marks the item with this id with the given playing state and sets every other item to not
	 * playing, then redraws.
	 */
	public void refreshContent(int id, boolean isPlaying) {
		List<AbstractJsonContent> contents = adapter.getContents();
		for (int i = 0; i < contents.size(); i++) {
			if (contents.get(i).getId() == id) {
				contents.get(i).setPlaying(isPlaying);
			} else {
				contents.get(i).setPlaying(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新本地Content
	 * 
	 * @param item
	 */
	public void updateContent(AbstractJsonContent item) {
		if (adapter != null) {
			adapter.updateContent(item);
		}
	}

	public void removeItem(int id) {
		if (adapter != null) {
			adapter.removeContent(id);
		}
	}

	public void showLoading() {
		if (adapter != null) {
			adapter.clearContents();
		}
		loadingLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
	}

	/**
	 * Removes every item whose group id matches, both from the adapter's list and from the stored
	 * table.
	 */
	public void removeGroup(int id) {
		List<AbstractJsonContent> list = adapter.getContents();
		synchronized (AppState.settingsLock) {
			NewestContentDao dao = new NewestContentDao(context);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getGroup().getId() == id) {
					dao.deleteById(list.get(i).getId());
					list.remove(i);
					// Stepping back makes the next pass look at the item that moved into the freed
					// slot. For example, if items 0 and 1 both match, removing 0 sets i to -1, so
					// the loop checks the former item 1 at index 0.
					i--;
				}
			}
			adapter.notifyDataSetChanged();
			dao.close();
		}
		// Once nothing is left, loadInitial fills the list again from the store or the network.
		if (list.size() == 0) {
			clearContents();
			loadInitial(categoryId);
		}
	}

	/**
	 * 统一释放所有图片内存
	 */
	public void releaseImages() {
		recycleAllBitmaps();
	}
	/**
	 * Recycles each live bitmap for the adapter's items and drops cleared references. Both maps
	 * are then emptied so entries for ids no longer in the list go too, and the adapter is
	 * invalidated so rows do not draw recycled bitmaps.
	 */
	private void recycleAllBitmaps(){
		List<AbstractJsonContent> list = adapter.getContents();
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (i <= list.size() - 1) {
					int id = list.get(i).getId();
					// head
					if (headBitmaps.get(id) != null) {
						Bitmap b = headBitmaps.get(id).get();
						if (b != null) {
							headBitmaps.remove(id);
							b.recycle();
						} else {
							headBitmaps.remove(id);
						}
					}
					// pic
					if (picBitmaps.get(id) != null) {
						Bitmap b = picBitmaps.get(id).get();
						if (b != null) {
							picBitmaps.remove(id);
							b.recycle();
						} else {
							picBitmaps.remove(id);
						}
					}
				}
			}
		}
		headBitmaps.clear();
		picBitmaps.clear();
		adapter.notifyDataSetInvalidated();
	}
	public List<AbstractJsonContent> getContents() {
		if(adapter==null)
			return null;
		return adapter.getContents();
	}

	/**
	 * Recycles bitmaps of items outside a margin around the visible rows. For example, with first
	 * visible 5 and last visible 9, first is 4 and last is 10, so items 0 to 3 and from 11 up are
	 * recycled.
	 */
	public void recycleOffscreenBitmaps() {
		if (adapter.getCount() > 0) {
			int first = listView.getFirstVisiblePosition() - 1;
			int last = listView.getLastVisiblePosition() + 1;
			for (int i = 0; i < first; i++) {
				if (i <= adapter.getContents().size() - 1) {
					int id = adapter.getContents().get(i).getId();
					recycleBitmap(id);
				}
			}
			for (int j = last+1; j < adapter.getCount(); j++) {
				if (j >= 0&&j <= adapter.getCount() - 1) {
					int id = adapter.getContents().get(j).getId();
					recycleBitmap(id);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Passes the adapter's whole list and the item to ContentHelper.syncContentChanges.
	 */
	public void preloadImages(AbstractJsonContent item) {
		List<AbstractJsonContent> list = adapter.getContents();
		new ContentHelper().syncContentChanges(getContext(), list, item);
	}
	/**
	 * Removes the id from both maps, recycling a bitmap only when its soft reference still holds
	 * one.
	 */
	private void recycleBitmap(int id) {
		//head
		if (headBitmaps.get(id) != null) {
			Bitmap head = headBitmaps.get(id).get();
			if (head != null) {
				headBitmaps.remove(id);
				head.recycle();
			}else{
				headBitmaps.remove(id);
			}
		}
		//pic
		if (picBitmaps.get(id) != null) {
			Bitmap pic = picBitmaps.get(id).get();
			if (pic != null) {
				picBitmaps.remove(id);
				pic.recycle();
			}else{
				picBitmaps.remove(id);
			}
		}
	}

	public void clearContents() {
		if (adapter != null) {
			adapter.clearContents();
		}
		recycleAllBitmaps();
	}

	/**
	 * Empties only the stored newest table; the adapter keeps its items.
	 */
	public void clearLocalContents() {
		NewestContentDao dao = new NewestContentDao(getContext());
		dao.deleteAll();
		dao.close();
	}

	final class BitmapLoadListener implements LoadQueueListener {

		public BitmapLoadListener() {
		}

		@Override
		public void parse(long loadId, int loadAction, Object result) {
			if (result != null) {
				byte[] data = (byte[]) result;
				for (int i = 0; i < adapter.getContents().size(); i++) {
					AbstractJsonContent item = adapter.getContents().get(i);
					if (loadId == item.getId()) {
						if (loadAction == 0) {
							ImageUtil.saveCache(item.getCreator().getHead(), data);
						} else if (loadAction == 1) {
							if(item.getPicUrl()!=null)
								ImageUtil.saveCache(item.getPicUrl(), data);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Gate shared by all four loaders. Each path that clears it sets it back once its load
	 * finishes or is skipped.
	 */
	boolean loadIdle = true;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the app-wide network flag rather than querying NetworkUtil.
			if (AppState.isNetworkAvailable) {
				AbstractJsonContent item = ((ContentItemView) view.getTag()).getContent();
				new ShareMenuHelper().shareWithCount(getContext(),item);
			}
		}
	};
	TapListener refreshListener=new TapListener(){
		@Override
		public void onTap() {
			// The background step does nothing. The task only defers recycleOffscreenBitmaps to
			// onPostExecute on a later UI-thread turn.
			new AsyncTask<Object, Integer, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					recycleOffscreenBitmaps();
					super.onPostExecute(result);
				}

			}.execute();

		}
	};
}
