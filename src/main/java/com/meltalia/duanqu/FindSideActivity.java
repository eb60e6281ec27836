/*
 * Shows three switchable content feeds (hottest, newest and side) on one screen, each filtered by
 * a tag picked from a label panel and kept in the "find_tag" SharedPreferences. switchTab shows
 * one list and compares the tag that tab last loaded with the current tag, reloading on mismatch.
 * It then stores the tab in AppState.lastResultCode, which the broadcast receiver reads to decide
 * which list's copy of an updated item keeps its playing flag. onStart picks a location provider
 * and registers for updates. onResume arms a timer that falls back to a cell-based lookup while
 * the side list still has zero coordinates, and onPause removes the updates and cancels the timer.
 */
package com.meltalia.duanqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.ChooseLableAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ChooseLable;
import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.data.LocationInfo;
import com.meltalia.duanqu.data.ReturnTagListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.tag.JsonTag;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DebugLog;
import com.meltalia.duanqu.util.LocationResolver;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.TagApi;
import com.meltalia.duanqu.view.FindHottestListView;
import com.meltalia.duanqu.view.FindNewestListView;
import com.meltalia.duanqu.view.FindSideListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindSideActivity extends AbstractTemplateActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that window
	 * and callers must check for it.
	 */
	private static FindSideActivity instance = null;
	FindNewestListView newestListView;
	FindSideListView sideListView;
	FindHottestListView hottestListView;
	ChooseLableAdapter labelAdapter;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private TelephonyManager telephonyManager;

	/**
	 * Last fix handed to the side list; later fixes are measured against it for the 100 m
	 * threshold in the location listener.
	 */
	private Location lastLocation;
	/**
	 * Guards against registering the listener twice, since onStart and onResume can both register;
	 * onPause resets it.
	 */
	private boolean locationUpdating;
	private Location cachedLocation = null;
	/**
	 * Written by the background task in onStart and read on the main thread in onResume; null
	 * until a provider has been chosen.
	 */
	private String locationProvider;
	/**
	 * Counts back presses since the last onResume; the second one exits the app.
	 */
	private int backPressCount = 0;
	ColorStateList selectedTextColor, normalTextColor;
	List<ChooseLable> labels;// 广场标签列表
	private LinearLayout mainTabLayout;
	private Button hottestButton, newestButton, sideButton;
	ListView labelListView;
	private FrameLayout labelShowAll;// 分类标签选择全局布局
	private RelativeLayout contextShow;
	RelativeLayout loadingProgress;
	LinearLayout showLabelLayout;// 分类布局
	RelativeLayout dialogLayout;// 分类提示对话框
	private ImageView hotUpdateIcon, newUpdateIcon;
	private LinearLayout rightButton;
	private TextView tagNameText, tagNameEllipsisText;
	/**
	 * 0 is hottest, 1 is newest and 2 is side; result handlers and the label panel use it to pick
	 * which list to act on.
	 */
	int currentTab = 0;
	private int pendingTab = -1;
	/**
	 * 1 while the newest update icon is visible, 0 otherwise; together with hotUpdateVisible it
	 * decides when the main tab badge may be cleared.
	 */
	private int newUpdateVisible = 0;
	private int hotUpdateVisible = 0;
	private Timer locationTimer;

	/**
	 * Only records the tab; the visible list changes when switchTab(currentTab) runs, which
	 * onResume does, so a value set before resume takes effect then.
	 */
	public final void setTab(int tab) {
		pendingTab = tab;
		currentTab = tab;

	}

	public static FindSideActivity getInstance() {
		return instance;
	}

	// 监听内容变化的 广播
	BroadcastReceiver contentReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// A missing contentId extra defaults to 0, and each list gets the same id.
			if (intent.getAction().equals("DELETE_CONTENT_WITH_CONTENTID_ACTION")) {// 删除单个内容
				hottestListView.removeContent(intent.getIntExtra("contentId", 0));
				newestListView.removeItem(intent.getIntExtra("contentId", 0));
				sideListView.refreshItem(intent.getIntExtra("contentId", 0));
			} else if (intent.getAction().equals("DELETE_ALL_CONTENT_ACTION")) {// 删除所有的内容
				hottestListView.showLoading();
				newestListView.showLoading();
				sideListView.showLoading();
			} else if (intent.getAction().equals("UPDATE_CONTENT_LIST_UI_ACTION")) {
				AbstractJsonContent content = (AbstractJsonContent) intent.getSerializableExtra("content");
				if (content == null) {
					return;
				}
				// The flag is captured first because later branches call setPlaying(false) on the
				// same object before making the other copies.
				boolean isPlay = content.isPlaying();
				// lastResultCode is set by switchTab (3 hottest, 6 newest, 4 side). The visible
				// tab's list gets a copy made while the original playing flag is set, and the
				// other two get copies made after it is cleared. For example, with 6 and a playing
				// item, newest gets a playing copy, while hottest and side get stopped ones.
				if (AppState.lastResultCode == 3) {
					content.setPlaying(isPlay);
					AbstractJsonContent content3 = new ContentHelper().copyContent(content);
					hottestListView.addContent(content3);
					content.setPlaying(false);
					AbstractJsonContent content2 = new ContentHelper().copyContent(content);
					newestListView.updateContent(content2);
					AbstractJsonContent content4 = new ContentHelper().copyContent(content);
					sideListView.addContent(content4);
				} else if (AppState.lastResultCode == 6) {
					content.setPlaying(isPlay);
					AbstractJsonContent content4 = new ContentHelper().copyContent(content);
					newestListView.updateContent(content4);

					content.setPlaying(false);
					AbstractJsonContent content2 = new ContentHelper().copyContent(content);
					hottestListView.addContent(content2);

					AbstractJsonContent content3 = new ContentHelper().copyContent(content);
					sideListView.addContent(content3);
				} else if (AppState.lastResultCode == 4) {
					content.setPlaying(isPlay);
					AbstractJsonContent content4 = new ContentHelper().copyContent(content);
					sideListView.addContent(content4);

					content.setPlaying(false);
					AbstractJsonContent content2 = new ContentHelper().copyContent(content);
					hottestListView.addContent(content2);

					AbstractJsonContent content3 = new ContentHelper().copyContent(content);
					newestListView.updateContent(content3);
				} else {
					content.setPlaying(false);
					AbstractJsonContent content2 = new ContentHelper().copyContent(content);
					hottestListView.addContent(content2);

					AbstractJsonContent content3 = new ContentHelper().copyContent(content);
					newestListView.updateContent(content3);

					AbstractJsonContent content4 = new ContentHelper().copyContent(content);
					sideListView.addContent(content4);
				}
			}
		}
	};

	/* 当定位失败时，启用该handler进行定位 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			new AsyncTask<Object, Integer, LocationInfo>() {
				@Override
				protected LocationInfo doInBackground(Object... params) {
					// The cell-based lookup through telephonyManager runs off the main thread.
					LocationResolver resolver = new LocationResolver(FindSideActivity.this);
					return resolver.locateByCell(telephonyManager);
				}

				@Override
				protected void onPostExecute(LocationInfo result) {
					// The result is delivered even when null, and then every thread waiting on
					// sideListView.lock is woken; notifyAll must be called while holding that
					// monitor.
					sideListView.setLocationInfo(result);
					synchronized (sideListView.lock) {
						sideListView.lock.notifyAll();
					}
					super.onPostExecute(result);
				};
			}.execute();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 105 carries one updated item, which is passed to all three lists and only applied when
		// the "content" extra is present.
		if (resultCode == 105) {
			if (data != null && data.getSerializableExtra("content") != null) {
				hottestListView.updateContent((AbstractJsonContent) data.getSerializableExtra("content"));
				newestListView.preloadImages((AbstractJsonContent) data.getSerializableExtra("content"));
				sideListView.addContentTo((AbstractJsonContent) data.getSerializableExtra("content"));
			}
		} else if (resultCode == 114) {
			// 114 carries a comment list and total count for one content id. The current tab's
			// list is searched off the main thread, and the first item with that id is copied and
			// given the new comments and count. That copy goes back on the main thread; when no
			// item matches or info is null, nothing is updated.
			final int contentId = data.getIntExtra("contentId", 0);
			final JsonContentCommentListAndTotalCountInfo info = (JsonContentCommentListAndTotalCountInfo) data
					.getSerializableExtra("commentListAndTotalCount");
			new AsyncTask<Object, Integer, AbstractJsonContent>() {
				@Override
				protected AbstractJsonContent doInBackground(Object... params) {
					List<AbstractJsonContent> list = null;
					if (currentTab == 0) {
						list = hottestListView.getContents();
					} else if (currentTab == 1) {
						list = newestListView.getContents();
					} else if (currentTab == 2) {
						list = sideListView.getContents();
					}
					if (list != null && info != null) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getId() == contentId) {
								AbstractJsonContent c = new ContentHelper().copyContent(list.get(i));
								c.setComments(info.getCommentList());
								c.setCommentNum(info.getTotalCount());
								return c;
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(AbstractJsonContent result) {
					if (result != null) {
						if (currentTab == 0) {
							hottestListView.updateContent(result);
						} else if (currentTab == 1) {
							newestListView.preloadImages(result);
						} else if (currentTab == 2) {
							sideListView.addContentTo(result);
						}
					}
				}

			}.execute();

		} else if (resultCode == 106) {
			// 106 removes a group only from the list of the current tab; a missing groupId
			// defaults to 0.
			int groupId = data.getIntExtra("groupId", 0);
			if (currentTab == 0) {
				hottestListView.removeGroupContents(groupId);
			} else if (currentTab == 1) {
				newestListView.removeGroup(groupId);
			} else if (currentTab == 2) {
				sideListView.removeGroup(groupId);
			}
		}
	}

	/**
	 * Every caller in this class passes (0, false), resetting the playing state in all three
	 * lists; the null checks let it run before onCreate has assigned the lists.
	 */
	public final void refreshLists(int index, boolean isVisible) {// 设置事件的播放状态
		if (newestListView != null)
			newestListView.refreshContent(index, isVisible);
		if (sideListView != null)
			sideListView.setPlaying3(index, isVisible);
		if (hottestListView != null)
			hottestListView.setPlayingState(index, isVisible);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_hot_new_side);
		instance = this;
		mainTabLayout = (LinearLayout) findViewById(R.id.main_tab);
		hottestButton = (Button) findViewById(R.id.radio_button0);
		newestButton = (Button) findViewById(R.id.radio_button1);
		sideButton = (Button) findViewById(R.id.radio_button2);
		hottestButton.setOnClickListener(this);
		newestButton.setOnClickListener(this);
		sideButton.setOnClickListener(this);
		rightButton = (LinearLayout) findViewById(R.id.rightBtn);
		rightButton.setOnClickListener(rightButtonClickListener);
		tagNameText = (TextView) findViewById(R.id.tag_name_tv);
		tagNameEllipsisText = (TextView) findViewById(R.id.tag_name_ellipsis_tv);
		// The stored name restores the header label; it is null until a tag has been picked.
		String tagName = getSharedPreferences("find_tag", Context.MODE_PRIVATE).getString("tagName", null);
		updateTagName(tagName, false);
		hotUpdateIcon = (ImageView) findViewById(R.id.find_hot_update);
		newUpdateIcon = (ImageView) findViewById(R.id.find_new_update);
		newestListView = (FindNewestListView) findViewById(R.id.newest_list_view);
		sideListView = (FindSideListView) findViewById(R.id.side_list_view);
		hottestListView = (FindHottestListView) findViewById(R.id.hottest_list_view);
		contextShow = (RelativeLayout) findViewById(R.id.find_context_show);
		loadingProgress = (RelativeLayout) findViewById(R.id.find_loading_progress);
		labelShowAll = (FrameLayout) findViewById(R.id.lable_show_all);
		labelListView = (ListView) findViewById(R.id.lable_listView);
		showLabelLayout = (LinearLayout) findViewById(R.id.show_lable_linear);
		dialogLayout = (RelativeLayout) findViewById(R.id.find_dialog_layout);
		Resources rs = getResources();
		selectedTextColor = rs.getColorStateList(R.color.find_text_color_down);
		normalTextColor = rs.getColorStateList(R.color.find_text_color);
		labelListView.setOnItemClickListener(labelItemClickListener);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		DebugLog.logMethodTime("getLocation", true);
		// Only onLocationChanged does any work; the status and provider callbacks are empty.
		locationListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location location) {
				// The first fix is always accepted; a later one replaces it only when it lies more
				// than 100 m away. For example, a fix 80 m off is ignored, while one 150 m off is
				// passed to the side list.
				if (lastLocation != null) {
					float dis = location.distanceTo(lastLocation);
					if (Math.abs(dis) > 100) { // 两次定位超过100米.则更新
						lastLocation = location;
						sideListView.setLocation(lastLocation);
					}
				} else {
					lastLocation = location;
					sideListView.setLocation(lastLocation);
				}
			}
		};
		// One receiver is registered with three separate filters, and onDestroy unregisters it
		// once.
		registerAppReceiver(contentReceiver, new IntentFilter("DELETE_CONTENT_WITH_CONTENTID_ACTION"));
		registerAppReceiver(contentReceiver, new IntentFilter("DELETE_ALL_CONTENT_ACTION"));
		registerAppReceiver(contentReceiver, new IntentFilter("UPDATE_CONTENT_LIST_UI_ACTION"));
		// The hot flag is still 0 here, so the badge is always shown when a newest update is
		// pending.
		if (AppState.isRecording) {// 最新有更新
			if (hotUpdateVisible == 0) {
				MainTabActivity.getInstance().setFindBadge(View.VISIBLE);
			}
			setNewUpdateVisible(View.VISIBLE);
			AppState.isRecording = true;
		}
		// If the newest icon was just shown, the badge is already visible, so the call is skipped.
		if (AppState.isUploading) {// 热门有更新
			if (newUpdateVisible == 0) {
				MainTabActivity.getInstance().setFindBadge(View.VISIBLE);
			}
			setHotUpdateVisible(View.VISIBLE);
			AppState.isUploading = true;
		}
	}

	/**
	 * 更新标签名称
	 * 
	 * @param tagName
	 *            标签名称
	 * @param isShowLabel
	 *            是否显示详细标签列表
	 */
	private void updateTagName(String tagName, boolean isShowLabel) {
		// With no tag, the arrow background shows whether the panel is open and both texts are
		// hidden. Otherwise only the first two chars are shown, plus the ellipsis view when the
		// name is longer: "Travel" becomes "Tr…", while "AB" stays whole.
		if (tagName == null) {
			if (isShowLabel) {
				rightButton.setBackgroundResource(R.drawable.find_right_btn_down);
			} else {
				rightButton.setBackgroundResource(R.drawable.find_right_btn_up);
			}
			tagNameText.setVisibility(View.GONE);
			tagNameEllipsisText.setVisibility(View.GONE);
		} else {
			rightButton.setBackgroundResource(R.drawable.find_right_bg);
			tagNameText.setVisibility(View.VISIBLE);
			if (tagName.length() > 2) {
				tagNameEllipsisText.setVisibility(View.VISIBLE);
				tagNameText.setText(tagName.substring(0, 2));
			} else {
				tagNameEllipsisText.setVisibility(View.GONE);
				tagNameText.setText(tagName);
			}
		}
	}

	/**
	 * Re-reads the committed name so the header matches the latest selection.
	 */
	private void updateTagNameFromPrefs(boolean isShowLabel) {
		String tagName = getSharedPreferences("find_tag", Context.MODE_PRIVATE).getString("tagName", null);
		updateTagName(tagName, isShowLabel);
	}

	/**
	 * With no network nothing is registered here, and onResume can only register if a provider was
	 * set earlier.
	 */
	public void onStart() {
		super.onStart();

		if (NetworkUtil.isNetworkAvailable(this)) {
			new AsyncTask<Object, Integer, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					boolean isGpsEnabled = NetworkUtil.isGpsEnabled(FindSideActivity.this);
					boolean isNetworkEnabled = NetworkUtil.isNetworkEnabled(FindSideActivity.this);
					// Provider choice: GPS only uses GPS, network only uses network, and neither
					// returns null. With both, GPS is used unless it has no last known fix, in
					// which case network is used.
					if (!isGpsEnabled && !isNetworkEnabled) {
						return null;
					} else {
						if (isGpsEnabled && !isNetworkEnabled) {
							cachedLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							locationProvider = LocationManager.GPS_PROVIDER;
						} else if (!isGpsEnabled && isNetworkEnabled) {
							cachedLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							locationProvider = LocationManager.NETWORK_PROVIDER;
						} else if (isGpsEnabled && isNetworkEnabled) {
							cachedLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							locationProvider = LocationManager.GPS_PROVIDER;
							if (cachedLocation == null) {
								cachedLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								locationProvider = LocationManager.NETWORK_PROVIDER;
							}

						}
						return locationProvider;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					if (result != null) {
						// Registration happens in onPostExecute, on the main thread, which has the
						// Looper this requestLocationUpdates overload needs; it asks for at least
						// 1000 ms and 1 m between updates.
						if (!locationUpdating && locationProvider != null && !locationProvider.equals("")) {
							locationUpdating = true;
							locationManager.requestLocationUpdates(locationProvider, 1000, 1.0f, locationListener);
						}
						if (cachedLocation != null) {

						}
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	public void onResume() {
		super.onResume();
		// Playback state is reset only when some list already holds items.
		if (hottestListView.getItemCount() > 0 || newestListView.getContentCount() > 0
				|| sideListView.getItemCount() > 0) {
			refreshLists(0, false);
		}
		// Re-applying the tab reloads its list if the tag was changed while this screen was away
		// or while another tab was shown.
		switchTab(currentTab);
		backPressCount = 0;
		ActivityTracker.activityResumed(this);

		MainTabActivity.getInstance();
		MainTabActivity.refreshTabClasses();
		if (TagMainActivity.getInstance() != null) {
			TagMainActivity.getInstance().restoreTagView(false);
		}

		// Re-registers after onPause removed the listener, and only once onStart has chosen a
		// provider; the side list is told when the request was made.
		if (!locationUpdating && locationProvider != null && !locationProvider.equals("")) {
			locationUpdating = true;
			locationManager.requestLocationUpdates(locationProvider, 1000, 1.0f, locationListener);
			long currentTime = System.currentTimeMillis();
			sideListView.setRequestTime(currentTime);
		}
		float longitude = sideListView.getLongitude2();
		float latitude = sideListView.getLatitude2();
		// Zero longitude and latitude count as "no location yet". Any older timer is cancelled so
		// only one fallback is pending.
		if (longitude == 0 && latitude == 0) {
			if (locationTimer != null) {
				locationTimer.cancel();
			}
			locationTimer = new Timer();
			locationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Checked again when the timer fires, so the cell lookup is skipped if a fix
					// arrived during the timeout; views are not touched on this timer thread.
					float longitude = sideListView.getLongitude2();
					float latitude = sideListView.getLatitude2();
					if (longitude == 0 && latitude == 0) {
						locationHandler.sendEmptyMessage(0);
					}
				}
			}, sideListView.getLocationTimeout());
		}
	}

	/**
	 * Removing updates and clearing the flag lets onResume register again, and cancelling the
	 * timer keeps the fallback from firing while paused.
	 */
	public void onPause() {
		super.onPause();
		ActivityTracker.activityPaused(this);
		refreshLists(0, false);
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().stopBackgroundWork();
		}
		if (locationManager != null && locationUpdating) {
			locationUpdating = false;
			locationManager.removeUpdates(locationListener);
		}
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
	}

	@Override
	public void onClick(View view) {
		// Any tab button closes the label panel first, which also re-enables the buttons.
		toggleLabelPanel(false);
		switch (view.getId()) {
		case R.id.radio_button0:
			// Each tab button switches tabs, resets that list's playing state and stops the main
			// tab's background work.
			switchTab(0);
			hottestListView.setPlayingState(0, false);
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopBackgroundWork();
			}
			break;
		case R.id.radio_button1:
			switchTab(1);
			newestListView.refreshContent(0, false);
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopBackgroundWork();
			}
			break;
		case R.id.radio_button2:
			switchTab(2);
			sideListView.setPlaying3(0, false);
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().stopBackgroundWork();
			}
			break;
		}
	}

	/**
	 * 事件分类选择
	 */
	View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Closes the panel if it is open. Otherwise, when offline it shows a toast and returns
			// without opening; when online it opens the panel, shows the spinner and fetches the
			// tags in the background.
			if (labelShowAll.getVisibility() == View.VISIBLE) {
				toggleLabelPanel(false);
			} else {
				if (!NetworkUtil.isNetworkAvailable(FindSideActivity.this)) {
					Toast.makeText(FindSideActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
					return;
				}
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().stopBackgroundWork();
				}
				toggleLabelPanel(true);

				if (!NetworkUtil.isNetworkAvailable(FindSideActivity.this)) {
					Toast.makeText(FindSideActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					loadingProgress.setVisibility(View.VISIBLE);
					showLabelLayout.setVisibility(View.GONE);// 分类布局
					new AsyncTask<Object, Integer, List<JsonTag>>() {
						@Override
						protected List<JsonTag> doInBackground(Object... params) {
							TagApi simpleLableApi = new TagApi();
							// Returns null when the call fails, the result code is not SUCCESS or
							// the list is empty; the panel then keeps any adapter it had before.
							ReturnTagListInfo tagInfo = simpleLableApi.loadAllSimpleInterest(FindSideActivity.this);
							List<JsonTag> lableList = null;
							if (tagInfo != null) {
								if (tagInfo.getResult() == ResultCode.SUCCESS.getCode() && tagInfo.getList() != null
										&& tagInfo.getList().size() > 0) {
									lableList = tagInfo.getList();
								}
							}
							return lableList;
						}

						@Override
						protected void onPostExecute(List<JsonTag> result) {
							if (result != null) {
								if (labels != null) {
									labels.clear();
									labels = null;
								}
								// The list has an "all" entry with tagId 0 first, then one entry
								// per server tag, and the entry whose id equals the stored tagId
								// is marked. Tabs 0 to 2 mark it the same way: stored 0 marks
								// "all", and stored 12 marks the server tag with id 12.
								labels = new ArrayList<ChooseLable>();
								ChooseLable cLable0 = new ChooseLable();
								cLable0.setLableName(getString(R.string.find_all));
								cLable0.setTagId(0);
								SharedPreferences sharePrerences = getSharedPreferences("find_tag",
										Context.MODE_PRIVATE);
								int tagIdFromSharedPreferences = sharePrerences.getInt("tagId", 0);
								switch (currentTab) {
								case 0:// 热
									if (tagIdFromSharedPreferences == 0) {
										cLable0.setIsVisible(true);
									}
									break;
								case 1:// 新
									if (tagIdFromSharedPreferences == 0) {
										cLable0.setIsVisible(true);
									}
									break;
								case 2:// 边
									if (tagIdFromSharedPreferences == 0) {
										cLable0.setIsVisible(true);
									}
									break;
								default:
									cLable0.setIsVisible(false);
									break;
								}
								labels.add(cLable0);
								for (int i = 0; i < result.size(); i++) {
									ChooseLable cLable = new ChooseLable();
									cLable.setLableName(result.get(i).getTagName());
									cLable.setTagId(result.get(i).getTagId());
									switch (currentTab) {
									case 0:// 热
										if (tagIdFromSharedPreferences == result.get(i).getTagId()) {
											cLable.setIsVisible(true);
										}
										break;
									case 1:// 新
										if (tagIdFromSharedPreferences == result.get(i).getTagId()) {
											cLable.setIsVisible(true);
										}
										break;
									case 2:// 边
										if (tagIdFromSharedPreferences == result.get(i).getTagId()) {
											cLable.setIsVisible(true);
										}
										break;
									default:
										cLable.setIsVisible(false);
										break;
									}
									labels.add(cLable);
								}
								labelAdapter = new ChooseLableAdapter(FindSideActivity.this, labels);
								labelListView.setAdapter(labelAdapter);
							}
							// The first-use hint stays up until dismissed and disables the tab and
							// label buttons meanwhile. The spinner is hidden whether or not tags
							// arrived.
							SharedPreferences show = getSharedPreferences("find_dialog_show", Context.MODE_PRIVATE);
							boolean isShow = show.getBoolean("find_dialog_is_show", false);
							if (!isShow) {
								dialogLayout.setVisibility(View.VISIBLE);// 分类提示对话框
								setTabButtonsEnabled(false);
								ImageView delButton = (ImageView) findViewById(R.id.find_dialog_del);
								Button knowButton = (Button) findViewById(R.id.find_dialog_know);
								delButton.setOnClickListener(dialogClickListener);
								knowButton.setOnClickListener(dialogClickListener);
							}
							loadingProgress.setVisibility(View.GONE);
							showLabelLayout.setVisibility(View.VISIBLE);// 分类布局
							super.onPostExecute(result);
						}
					}.execute();
				}
				// Runs right after the fetch starts, before any tags arrive.
				refreshLists(0, false);
			}
		}
	};

	/**
	 * 分类标签点击事件
	 */
	AdapterView.OnItemClickListener labelItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Picking the stored tag again only closes the panel. A new tag saves tagId, tagName
			// and the current tab's own key, so switchTab sees no mismatch for this tab. For
			// example, on tab 0 choosing 7 sets hottestTagId to 7 while newestTagId stays 0, so
			// newest reloads with 7 when next shown.
			labels.get(position).setIsVisible(true);
			labelAdapter.setSelectedPosition(position);
			labelAdapter.notifyDataSetChanged();
			int tagId = labels.get(position).getTagId();
			String tagName = labels.get(position).getLableName();
			toggleLabelPanel(false);
			SharedPreferences sharePrerences = getSharedPreferences("find_tag", Context.MODE_PRIVATE);
			if (sharePrerences.getInt("tagId", 0) != tagId) {
				SharedPreferences.Editor edit = sharePrerences.edit();
				edit.putInt("tagId", tagId);
				edit.putString("tagName", tagName);
				if (currentTab == 0) {// 热门
					edit.putInt("hottestTagId", tagId);
				} else if (currentTab == 1) {// 最新
					edit.putInt("newestTagId", tagId);
				} else if (currentTab == 2) {// 边
					edit.putInt("sideTagId", tagId);
				}
				// commit writes synchronously, so the reads in updateTagName's callers and
				// switchTab see the new values.
				edit.commit();
				updateTagName(tagName, false);
				switch (currentTab) {
				case 0:// 热
					if (sideListView != null) {
						hottestListView.loadLatest(tagId);
					}
					break;
				case 1:// 新
					if (newestListView != null) {
						newestListView.reload(tagId);
					}
					break;
				case 2:// 边
					if (sideListView != null) {
						sideListView.load(tagId);
					}
					break;
				}
			}
		}
	};

	/**
	 * 首次使用，提示对话框的点击事件
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Persisting the flag keeps the hint from being shown on later openings.
			SharedPreferences shared = getSharedPreferences("find_dialog_show", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = shared.edit();
			edit.putBoolean("find_dialog_is_show", true);
			edit.commit();
			dialogLayout.setVisibility(View.GONE);// 分类提示对话框
			setTabButtonsEnabled(true);
		}
	};

	private void setTabButtonsEnabled(boolean enabled) {
		rightButton.setEnabled(enabled);
		hottestButton.setEnabled(enabled);
		newestButton.setEnabled(enabled);
		sideButton.setEnabled(enabled);
	}

	/**
	 * Always re-enables the buttons first. Opening hides the content and the main tab bar and
	 * points the header arrow down; closing reverses all three.
	 */
	private void toggleLabelPanel(boolean show) {
		setTabButtonsEnabled(true);
		if (show) {
			contextShow.setVisibility(View.GONE);
			labelShowAll.setVisibility(View.VISIBLE);
			updateTagNameFromPrefs(true);
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().setTabBarVisible(View.GONE);
			}
		} else {
			contextShow.setVisibility(View.VISIBLE);
			labelShowAll.setVisibility(View.GONE);
			updateTagNameFromPrefs(false);
			if (MainTabActivity.getInstance() != null) {
				MainTabActivity.getInstance().setTabBarVisible(View.VISIBLE);
			}
		}
	}

	/**
	 * The badge is cleared only when the newest icon is not showing; the check must run before
	 * this icon's flag is reset.
	 */
	public final void hideHotUpdate() {// 取消最热动态栏
		if (newUpdateVisible == 0) {
			MainTabActivity.getInstance().setFindBadge(View.GONE);
		}
		setHotUpdateVisible(View.GONE);
		AppState.isUploading = false;
	}

	/**
	 * Mirrors hideHotUpdate: the badge stays while the hot icon is still visible.
	 */
	public final void hideNewUpdate() {// 取消最新提示动态
		if (hotUpdateVisible == 0) {
			MainTabActivity.getInstance().setFindBadge(View.GONE);
		}
		setNewUpdateVisible(View.GONE);
		AppState.isRecording = false;
	}

	// 切换标签
	private void switchTab(int source) {
		// tagId is the current global tag; each tab keeps its own key with the tag it last loaded.
		int tagId;// 标签id
		SharedPreferences sharePrerences = getSharedPreferences("find_tag", Context.MODE_PRIVATE);
		tagId = sharePrerences.getInt("tagId", 0);
		switch (source) {
		case 0:
			hottestListView.setVisibility(View.VISIBLE);
			newestListView.setVisibility(View.GONE);
			sideListView.setVisibility(View.GONE);
			hottestButton.setBackgroundResource(R.drawable.hottest_btn_down);
			newestButton.setBackgroundResource(R.drawable.newest_btn_up);
			sideButton.setBackgroundResource(R.drawable.side_btn_up);
			hottestButton.setTextColor(selectedTextColor);
			newestButton.setTextColor(normalTextColor);
			sideButton.setTextColor(normalTextColor);
			int hottestId = sharePrerences.getInt("hottestTagId", 0);
			// On mismatch, the tab's key is updated, the update icon hidden, and the list and
			// local cache cleared before loading again. Otherwise it loads only when empty: with
			// tagId 5, hottestTagId 5 and 20 items, nothing reloads.
			if (hottestListView != null && hottestId != tagId) {// 当前选中标签与SharedPreferences存储的标签不一致
				SharedPreferences.Editor edit = sharePrerences.edit();
				edit.putInt("hottestTagId", tagId);
				edit.commit();
				hideHotUpdate();
				hottestListView.resetAdapter();
				hottestListView.resetContents();
				hottestListView.clearLocalCache();
				hottestListView.loadInitial(tagId);
			} else {
				if (hottestListView != null && hottestListView.getItemCount() == 0) {
					hideHotUpdate();
					hottestListView.loadInitial(tagId);
				}
			}
			// 设置当前事件状态
			AppState.lastResultCode = 3;
			break;
		case 1:
			hottestListView.setVisibility(View.GONE);
			newestListView.setVisibility(View.VISIBLE);
			sideListView.setVisibility(View.GONE);
			hottestButton.setBackgroundResource(R.drawable.hottest_btn_up);
			newestButton.setBackgroundResource(R.drawable.newest_btn_down);
			sideButton.setBackgroundResource(R.drawable.side_btn_up);
			hottestButton.setTextColor(normalTextColor);
			newestButton.setTextColor(selectedTextColor);
			sideButton.setTextColor(normalTextColor);
			int newestId = sharePrerences.getInt("newestTagId", 0);
			if (newestListView != null && tagId != newestId) {// 当前选中标签与SharedPreferences存储的标签不一致
				SharedPreferences.Editor edit = sharePrerences.edit();
				edit.putInt("newestTagId", tagId);
				edit.commit();
				hideNewUpdate();
				newestListView.bindAdapter();
				newestListView.clearContents();
				newestListView.clearLocalContents();
				newestListView.loadInitial(tagId);
			} else {
				if (newestListView != null && newestListView.getContentCount() == 0) {
					hideNewUpdate();
					newestListView.loadInitial(tagId);
				}
			}
			// 设置当前事件状态
			AppState.lastResultCode = 6;
			break;
		case 2:
			hottestListView.setVisibility(View.GONE);
			newestListView.setVisibility(View.GONE);
			sideListView.setVisibility(View.VISIBLE);
			hottestButton.setBackgroundResource(R.drawable.hottest_btn_up);
			newestButton.setBackgroundResource(R.drawable.newest_btn_up);
			sideButton.setBackgroundResource(R.drawable.side_btn_down);
			hottestButton.setTextColor(normalTextColor);
			newestButton.setTextColor(normalTextColor);
			sideButton.setTextColor(selectedTextColor);
			int sideId = sharePrerences.getInt("sideTagId", 0);
			// The side tab follows the same mismatch rule but never touches the update icons.
			if (sideListView != null && sideId != tagId) {// 当前选中标签与SharedPreferences存储的标签不一致
				SharedPreferences.Editor edit = sharePrerences.edit();
				edit.putInt("sideTagId", tagId);
				edit.commit();
				sideListView.setupAdapter();
				sideListView.reset();
				sideListView.clearLocalCache();
				sideListView.refresh(tagId);
			} else {
				if (sideListView != null && sideListView.getItemCount() == 0) {
					sideListView.refresh(tagId);
				}
			}
			// 设置当前事件状态
			AppState.lastResultCode = 4;
			break;
		}
		// Runs for any source; values outside 0 to 2 change only the recorded tab.
		setTab(source);
	}

	/**
	 * Reloads one tab with the stored tag without clearing its cache or list; other indices do
	 * nothing.
	 */
	public final void reloadTab(int tabIndex) {
		SharedPreferences sharePrerences = getSharedPreferences("find_tag", Context.MODE_PRIVATE);
		int tagId = sharePrerences.getInt("tagId", 0);
		if (tabIndex == 0) {
			hottestListView.loadInitial(tagId);
		} else if (tabIndex == 1) {
			newestListView.loadInitial(tagId);
		} else if (tabIndex == 2) {
			sideListView.refresh(tagId);
		}
	}

	@Override
	protected void onDestroy() {
		// A single unregisterReceiver removes all three registrations of this receiver.
		unregisterReceiver(contentReceiver);
		// After this, getInstance returns null to other screens.
		instance = null;
		newestListView.releaseImages();
		sideListView.clear();
		hottestListView.clearBitmaps();
		super.onDestroy();
	}

	/**
	 * Only clears the three lists; switchTab reloads a list when its item count is 0 or its tag
	 * differs.
	 */
	public final void refreshAllLists() {
		sideListView.reset();
		newestListView.clearContents();
		hottestListView.resetContents();
	}

	/**
	 * 设置热门更新提示
	 * 
	 * @param visible
	 */
	public final void setHotUpdateVisible(int visible) {
		// Any value other than VISIBLE, GONE or INVISIBLE alike, stores 0.
		if (visible == View.VISIBLE) {
			hotUpdateVisible = 1;
		} else {
			hotUpdateVisible = 0;
		}
		hotUpdateIcon.setVisibility(visible);
	}

	/**
	 * 设置最新更新提示
	 * 
	 * @param visible
	 */
	public final void setNewUpdateVisible(int visible) {
		// Same mapping as setHotUpdateVisible, for the newest icon.
		if (visible == View.VISIBLE) {
			newUpdateVisible = 1;
		} else {
			newUpdateVisible = 0;
		}
		newUpdateIcon.setVisibility(visible);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a toast and consumes the key. The second, with no time limit,
		// finishes all activities and ends the process; onResume resets the count. Other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressCount++;
			if (backPressCount == 2) {
				AppState.isSoundEnabled = true;
				ActivityStack.getInstance();
				ActivityStack.finishAllActivities();
				System.exit(0);
			} else {
				Toast.makeText(this, getString(R.string.try_again_to_exit), Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
