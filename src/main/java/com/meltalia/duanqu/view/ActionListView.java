/*
 * Shows a user's action feed, taking it from a local cache or the network, paging in older entries
 * and downloading missing avatar images. Each load method that starts a task does so only while
 * the idle flag is set. It clears the flag, fetches on a background task under the download lock,
 * and rewrites the action cache under the settings lock. Then, on the UI thread, it fills the
 * adapter and sets the flag again. Filling the adapter queues avatar downloads, and
 * AvatarLoadListener saves each result to the image cache and redraws the list. A soft-referenced
 * bitmap map shared with the adapter is trimmed when scrolling stops and is emptied by clearAll.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltalia.duanqu.DynamicActivity;
import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.ActionListAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.cache.UserActionCache;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonUserActionForm;
import com.meltalia.duanqu.myinterface.RefreshCallback;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.UserActionApi;
import com.meltalia.duanqu.widget.PullToRefreshListView;
import com.meltalia.duanqu.widget.PullToRefreshListView.PageNextListener;
import com.meltalia.duanqu.widget.PullToRefreshListView.RefreshListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionListView extends LinearLayout {
	PullToRefreshListView listView;
	ActionListAdapter adapter;
	RelativeLayout loadingLayout;
	LinearLayout emptyLayout;
	/**
	 * Handed to the adapter by reference, so entries removed here also stop being available to the
	 * adapter; keys are action ids.
	 */
	private HashMap<Long, SoftReference<Bitmap>> avatarCache;
	private LoadQueue loadQueue;
	private RefreshCallback removeTipListener;
	/**
	 * Keeps loads from overlapping: load methods return at once while it is false, and each task
	 * sets it back to true in onPostExecute.
	 */
	boolean idle = true;
	public ActionListView(Context context) {
		super(context);
		init(context);
	}
	public ActionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
	}
	public List<JsonUserActionForm> getActionList(){
		return adapter.getItems();
	}
	/**
	 * The margin is given in dp and scaled by screen density, so 10 on a density-2 screen becomes
	 * 20 pixels; the list's layout params must be RelativeLayout params or the cast fails.
	 */
	private void setListBottomMargin(int bottomMargin) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		lp.bottomMargin = (int) (bottomMargin * AppState.getScreenDensity(getContext()));
		listView.setLayoutParams(lp);
	}
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.action_list_view, null);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_progress);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
		listView.setHeaderLineEnabled(false);
		avatarCache = new HashMap<Long, SoftReference<Bitmap>>();
		
		adapter = new ActionListAdapter(context);
		adapter.setBitmapCache(avatarCache);
		listView.setAdapter(adapter);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Header rows count as list positions, so the header count is subtracted to get
				// the adapter index; with one header, tapping position 3 opens item 2.
				JsonUserActionForm action = (JsonUserActionForm) adapter.getItem(position - listView.getHeaderViewsCount());
				// Actions with object id 0 open nothing.
				if(action.getObjectId() == 0){
					//do nothing
				} else if(action.getObjectType().equals("GROUP")){
					Intent intent = new Intent(getContext(), GroupContentListActivity.class);
					intent.putExtra("groupId", action.getObjectId());
					((Activity)getContext()).startActivityForResult(intent, 0);
				} else if(action.getObjectType().equals("USER")){
					// An id equal to AppState.settingValue opens tab 4 of the main tabs with
					// clear-top; any other user id opens that user's homepage.
					if(action.getObjectId() == AppState.settingValue){
					    Intent profileintent = new Intent(getContext(), MainTabActivity.class);
					    profileintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    profileintent.putExtra("currentTab", 4);
					    ((Activity) getContext()).startActivity(profileintent);
					} else {
					    Intent otherHomepage = new Intent(getContext(), OtherHomepageActivity.class);
					    otherHomepage.putExtra("otherUserId", action.getObjectId());
					    ((Activity) getContext()).startActivity(otherHomepage);
					}
				} else if(action.getObjectType().equals("CONTENT")){
					ContentHelper contentHelper = new ContentHelper();
					// removeTipListener is passed along as the callback; its onRefresh shows the
					// content-removed prompt built below.
					contentHelper.loadContentDetail(getContext(), action.getObjectId(), removeTipListener);
				} else if(action.getObjectType().equals("TAG")){
					
				} else if(action.getObjectType().equals("NOTICE")){
					
				}
			}
		});
		// When scrolling goes idle, releaseOffscreenAvatars runs through reloadListener.
		listView.setOnScrollIdleListener(reloadListener);
		// Finished downloads come back to AvatarLoadListener.parse, keyed by action id, with type
		// 0 for avatars as queued in fillAdapter.
		loadQueue = new LoadQueue(context, null, new AvatarLoadListener());
		listView.setOnRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh() {
				// Passing 0 leaves the loading layout alone, because the pull header already shows
				// progress.
				loadActions(0);
			}
		});
		listView.setOnPageNextListener(new PageNextListener() {
			@Override
			public void onPageNext() {
				loadMoreActions();
			}
		});
		// Builds a prompt with one button that only dismisses it.
		removeTipListener = new RefreshCallback() {
			@Override
			public void onRefresh() {
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		        alert.setIcon(R.drawable.danqootip);
		        alert.setTitle(R.string.prompt_title);
		        alert.setMessage(ResultCode.CONTENT_REMOVE.getResult());
		        alert.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        });
		        alert.create().show();
			}
		};
	}

	TapListener reloadListener = new TapListener() {
		@Override
		public void onTap() {
			// The background step is empty. The task only delays releaseOffscreenAvatars to
			// onPostExecute, which runs on the UI thread after the scroll callback has returned.
			new AsyncTask<Object, Integer, Object>(){
				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}
				@Override
				protected void onPostExecute(Object resultObj) {
					releaseOffscreenAvatars();
					super.onPostExecute(resultObj);
				}
			}.execute();
		}
	};
	/**
	 * Keeps avatars for the visible rows plus a margin and releases the rest. For visible
	 * positions 5 to 9, first is 4 and last is 10, so items 0 to 3 and 11 onward are released
	 * while 4 to 10 keep theirs.
	 */
	public void releaseOffscreenAvatars() {
		if(adapter.getCount() > 0){
			int first = listView.getFirstVisiblePosition() - 1;
			int last = listView.getLastVisiblePosition() + 1;
			for (int i = 0; i < first; i++) {
				// first comes from list positions, which include header rows, so it can exceed the
				// item count; indexes past the end are skipped.
				if(i <= adapter.getItems().size() - 1){
					releaseAvatar(adapter.getItems().get(i).getId());
				}
			}
			for (int i = last + 1; i < adapter.getCount(); i++) {
				if(!(i < 0 || i > adapter.getCount() - 1)){
					releaseAvatar(adapter.getItems().get(i).getId());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * The entry is removed whether or not the soft reference has been cleared. A still-live bitmap
	 * is also recycled so its pixels are freed at once.
	 */
	private void releaseAvatar(long id) {
		if (avatarCache.get(id) != null) {
			Bitmap b = (Bitmap) avatarCache.get(id).get();
			if (b != null) {
				avatarCache.remove(id);
				b.recycle();
				b = null;
			} else {
				avatarCache.remove(id);
			}
		}
	}
	/**
	 * Releases every listed item's avatar, then clears the map so entries for ids no longer listed
	 * go too; unlike reset, the items stay in the adapter.
	 */
	public void clearAll() {
		List<JsonUserActionForm> items = adapter.getItems();
		if(items != null){
			for (int i = items.size() - 1; i >= 0; i--) {
				releaseAvatar(items.get(i).getId());
			}
			avatarCache.clear();
			adapter.notifyDataSetChanged();
		}
	}
	public void reset(){
		clearAll();
		adapter.clear();
	}
	/**
	 * Empties the adapter but leaves cached avatars in place, unlike reset.
	 */
	public void refreshAdapter() {
		adapter.clear();
	}
	public int getItemCount() {
		return adapter.getItems().size();
	}
	final class AvatarLoadListener implements LoadQueueListener {
		@Override
		public void parse(long objectId, int typeId, Object obj) {
			// A null result is ignored. Otherwise the first action whose id matches gets its bytes
			// saved under the user's head path when the type is 0, and the list is redrawn so the
			// adapter can use the cached image.
			if(obj != null){
				byte[] data = (byte[]) obj;
				List<JsonUserActionForm> actions = adapter.getItems();
				for (int i = 0; i < actions.size(); i++) {
					JsonUserActionForm content = actions.get(i);
					if (objectId == content.getId()) {
						// 图片已经下载完毕，放入缓存
						if(typeId == 0){
							String filepath = content.getUser().getHead();
							ImageUtil.saveCache(filepath, data);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * If the cache holds actions, they are shown with the stored refresh time. If it is empty and
	 * the network is up, the newest page is fetched and replaces the cache. With neither, the
	 * loading layout is hidden and a toast is shown. Every cache or DAO access opens, uses and
	 * closes its object under the settings lock.
	 */
	public void loadCachedActions() {
		if (idle) {
			boolean cached = false;
			synchronized (AppState.settingsLock) {
				UserActionCache actionCache = new UserActionCache(getContext());
				cached = actionCache.hasActions();
				actionCache.close();
			}
			if (cached) {
				synchronized (AppState.settingsLock) {
					RefreshTimeDao dao = new RefreshTimeDao(getContext());
					long refreshTime = dao.getActionRefreshTime();
					dao.close();
					// A stored time of 0 counts as never refreshed and leaves the label unchanged.
					if (refreshTime > 0) {
						showLastUpdateTime(refreshTime);
					}
				}
				
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				List<JsonUserActionForm> actions;
				synchronized (AppState.settingsLock) {
					UserActionCache actionCache = new UserActionCache(getContext());
					actions = actionCache.getActions();
					actionCache.close();
				}
				showActions(actions);

			} else if (NetworkUtil.isNetworkAvailable(getContext())) {
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network,
							Toast.LENGTH_SHORT).show();
				} else {
					idle = false;
					// Only the loading layout stays visible until the task returns.
					loadingLayout.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					new AsyncTask<Object, Integer, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							return fetchLatestActions();
						}

						@Override
						protected void onPostExecute(Object resultObj) {
							List<JsonUserActionForm> actions = (List) resultObj;
							idle = true;
							// The refresh time is stamped and stored even when the fetch failed
							// and returned null.
							long current = System.currentTimeMillis();
							showLastUpdateTime(current);
							synchronized (AppState.settingsLock) {
								RefreshTimeDao dao = new RefreshTimeDao(
										getContext());
								dao.setActionRefreshTime(current);
								dao.close();
							}
							loadingLayout.setVisibility(View.GONE);
							// A null result means failure: the list is shown with its footer
							// hidden. An empty result shows the empty layout instead of the list.
							if (actions != null) {
								listView.setVisibility(View.VISIBLE);
								if(actions.size() == 0){
									emptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else{
									showActions(actions);
								}
							} else {
								listView.setVisibility(View.VISIBLE);
								listView.setFooterVisibility(View.GONE);
							}
							super.onPostExecute(resultObj);
						}

						private List<JsonUserActionForm> fetchLatestActions() {
							List<JsonUserActionForm> actions = null;
							synchronized (AppState.downloadLock) {
								UserActionApi uaa = new UserActionApi();
								// Both id arguments are 0 here, unlike the refresh call that
								// passes the adapter's first id and the paging call that passes
								// its last id.
								actions = uaa.loadActions(getContext(), 0, 0);
								if (actions == null) {// 出问题了
									// The failure toast comes from LoadFailedTask's onPostExecute
									// instead of from this background method.
									new LoadFailedTask(ActionListView.this).execute();
									actions = null;
								} else {
									synchronized (AppState.settingsLock) {
										UserActionCache actionCache = new UserActionCache(getContext());
										actionCache.clearActions();
										// The cache now holds just this page. The code treats
										// index 0 as the highest id and the last index as the
										// lowest.
										actionCache.replaceActions(actions);
										int size = actions.size();
										if(size > 0){
											actionCache.setMinId(actions.get(size - 1).getId());
										}
										if(size > 0){
											actionCache.setMaxId(actions.get(0).getId());
										}
										actionCache.close();
									}
								}
							}
							return actions;
						}
					}.execute();
				}
			} else {
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * fromWhere 1 swaps the list for the loading layout while fetching. Any nonzero value restores
	 * the list at the end, and 0 leaves the views as they are.
	 */
	public void loadActions(final int fromWhere){
		if (idle) {
			emptyLayout.setVisibility(View.GONE);
			if (fromWhere == 1) {
				loadingLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
				// Ends the pull refresh even though nothing was fetched.
				listView.finishRefresh();
				if (fromWhere == 1) {
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				idle = false;
				new AsyncTask<Object, Integer, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						return fetchActions();
					}

					@Override
					protected void onPostExecute(Object resultObj) {
						List<JsonUserActionForm> actions = (List) resultObj;
						listView.finishRefresh();
						idle = true;
						long current = System.currentTimeMillis();
						showLastUpdateTime(current);
						synchronized(AppState.settingsLock){
							RefreshTimeDao dao = new RefreshTimeDao(getContext());
							dao.setActionRefreshTime(current);
							dao.close();
						}
						if (actions != null) {
							// Uses the DynamicActivity instance, which must exist when a refresh
							// succeeds.
							DynamicActivity.getInstance().hideActionUpdateBar();
							// A non-empty result replaces the adapter contents. An empty one keeps
							// what is shown and shows the empty layout only if the adapter holds
							// nothing.
							if(actions.size() > 0){
								adapter.clear();
								showActions(actions);
							}else if(adapter.getCount() == 0){
								emptyLayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
						if(fromWhere != 0){
							loadingLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						super.onPostExecute(resultObj);
					}

					private List<JsonUserActionForm> fetchActions() {
						List<JsonUserActionForm> actions = null;
						synchronized (AppState.downloadLock) {
							UserActionApi uaa = new UserActionApi();
							// Passes the adapter's first id, read here on the background thread.
							actions = uaa.loadActions(getContext(), adapter.getFirstId(), 0);
							if (actions == null) {// 出问题了
								new LoadFailedTask(ActionListView.this).execute();
								actions = null;
							} else {
								if(actions.size() > 0){
									synchronized(AppState.settingsLock){
										UserActionCache actionCache = new UserActionCache(getContext());
										actionCache.clearActions();
										actionCache.replaceActions(actions);
										actionCache.setMaxId(actions.get(0).getId());
										int size = actions.size();
										long min = actionCache.getMinId();
										long newmin = actions.get(size - 1).getId();
										// A min id of 0 counts as unset. With a cached min of 100,
										// a page ending at 120 keeps 100, while one ending at 80
										// stores 80.
										if(min == 0 || newmin < min){
											actionCache.setMinId(newmin);
										}
										actionCache.close();
									}
								}
							}
						}
						return actions;
					}
				}.execute();
			}
		}
	}
	/**
	 * Loads the page older than the adapter's last id and appends it. shown is copied on the UI
	 * thread before the task starts, so the background step can write the whole list to the cache
	 * without reading the adapter.
	 */
	public void loadMoreActions() {
		if (idle) {
			emptyLayout.setVisibility(View.GONE);
			idle = false;
			final boolean fromWhere = false;
			final List<JsonUserActionForm> shown = new ArrayList<JsonUserActionForm>(adapter.getItems());
			new AsyncTask<Object, Integer, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					return fetchOlderActions();
				}

				@Override
				protected void onPostExecute(Object resultObj) {
					List<JsonUserActionForm> actions = (List) resultObj;
					idle = true;
					if (actions != null) {
						fillAdapter(actions);
						// Passes true only when exactly 20 items arrived, the size the code treats
						// as a full page; a shorter page passes false.
						if (actions.size() == 20) {
							listView.finishPageNext(true);
						} else {
							listView.finishPageNext(false);
						}
					}else{
						// On failure the paging state is reset and the footer progress is hidden.
						listView.resetPageNext();
						listView.hideFooterProgress();
					}
					if (fromWhere) {
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
					}
					super.onPostExecute(resultObj);
				}

				private List<JsonUserActionForm> fetchOlderActions() {
					List<JsonUserActionForm> actions = null;
					synchronized (AppState.downloadLock) {
						UserActionApi uaa = new UserActionApi();
						actions = uaa.loadActions(getContext(), 0, adapter.getLastId());
						if (actions == null) {// 出问题了
							new LoadFailedTask(ActionListView.this).execute();
							actions = null;
						} else {
							synchronized(AppState.settingsLock){
								UserActionCache actionCache = new UserActionCache(getContext());
								// The cache receives the earlier items plus the new page, so a
								// later cached load shows every page loaded so far; the min id
								// moves to the new page's last id.
								shown.addAll(actions);
								actionCache.clearActions();
								actionCache.replaceActions(shown);
								int size = actions.size();
								if(size > 0){
									actionCache.setMinId(actions.get(size - 1).getId());
								}
								actionCache.close();
							}
						}
					}
					return actions;
				}
			}.execute();
		}
	}

	private void showLastUpdateTime(long refreshTime){
		// The time is formatted as yy-MM-dd HH:mm, for example 24-03-05 14:30.
		listView.setLastUpdatedText("" + DateUtil.formatDate("yy-MM-dd HH:mm", refreshTime));
	}
	/**
	 * The footer is shown only for 20 or more items, matching the full-page size used in paging.
	 */
	private void showActions(List<JsonUserActionForm> actions) {
		fillAdapter(actions);
		if(actions != null){
			if (actions.size() > 0) {
				if(actions.size() >= 20){
					listView.showFooter();
				}else{
					listView.setFooterVisibility(View.GONE);
				}
			} else {//无更多动态
				listView.setFooterVisibility(View.GONE);
			}
		}
	}
	/**
	 * For a non-empty list, the items are added. If online, the avatar queue is stopped, each
	 * action whose head path is not yet in file storage is queued under its id with type 0, and
	 * the queue is restarted. A full page of 20 or more gets the square background, no margin and
	 * the last line shown. A shorter or empty list gets the rounded background, a 10 dp margin and
	 * the last line hidden.
	 */
	private void fillAdapter(List<JsonUserActionForm> actions) {
		if(actions != null){
			if (actions.size() > 0) { //有数据
				adapter.addItems(actions);
				adapter.notifyDataSetChanged();
				if(NetworkUtil.isNetworkAvailable(getContext())){
					loadQueue.stop();
					JsonUserActionForm action;
					for (int i = 0; i < actions.size(); i++) {
						action = actions.get(i);
						String filepath = action.getUser().getHead();
						if(!FileStorage.isCachedFile(filepath)){
							loadQueue.addLoadItem(filepath, action.getId(), 0);
						}
					}
					loadQueue.start();
				}
				if (actions.size() >= 20) {
					setListBottomMargin(0);
					listView.setBackgroundResource(R.drawable.white_right_angle_bg);
					adapter.setLastLineVisibility(View.VISIBLE);
				}else{
					setListBottomMargin(10);
					listView.setBackgroundResource(R.drawable.white_round_angle_bg);
					adapter.setLastLineVisibility(View.GONE);
				}
			} else {//无更多动态
				setListBottomMargin(10);
				listView.setBackgroundResource(R.drawable.white_round_angle_bg);
				adapter.setLastLineVisibility(View.GONE);
			}
		}
	}
}
