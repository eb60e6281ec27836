/*
 * Shows the contents of one group in a GroupContentListView and keeps that list in step with other
 * screens. onCreate reads the group or group id, the source type and the refresh flag from the
 * launching intent. It then either loads contents past the largest cached content id or fills the
 * list from cache. Later, broadcasts, results from started activities and a change from logged out
 * to logged in patch or reload the list. Threaded work runs in GroupRefetchTask and
 * CommentsUpdateTask, which read the contentListView and group fields directly, and back
 * navigation goes through goBack.
 */
package com.meltalia.duanqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.view.GroupContentListView;

public class GroupContentListActivity extends AbstractTemplateActivity {

	/**
	 * Read directly by GroupRefetchTask and CommentsUpdateTask from their callbacks.
	 */
	GroupContentListView contentListView;

	JsonGroup group;

	/**
	 * Taken from the "index" extra and only used to hand back to the caller in goBack when the
	 * source type is 3.
	 */
	private int selectedIndex;

	/**
	 * Source type from the "group_content_back_type" extra, 0 when absent. With 1, onCreate sets
	 * AppState.isFlashOn and goBack reopens MainTabActivity; with 3, goBack returns a result.
	 */
	private int groupContentBackType;

	private boolean refreshRequested;

	/**
	 * 记录上次的登录状态，从未登录变为登录时重新获取分组数据
	 */
	private boolean wasLoggedIn;

	/**
	 * 接收内容删除和内容更新的广播
	 */
	BroadcastReceiver contentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"DELETE_CONTENT_WITH_CONTENTID_ACTION")) {

				// 删除指定内容
				final int contentId = intent.getIntExtra("contentId", 0);

				contentListView.setContentIndex(contentId);

			} else if (intent.getAction().equals(
					"UPDATE_CONTENT_LIST_UI_ACTION")) {
				// 更新指定内容在列表中的UI
				final AbstractJsonContent content = (AbstractJsonContent) intent
						.getSerializableExtra("content");

				// Any last result code other than 1 forces the content to show as not playing;
				// onResume resets this code to 1.
				if (AppState.lastResultCode != 1) {
					content.setPlaying(false);
				}

				contentListView.updateContent(content);
			}

		}

	};

	public void setGroup(JsonGroup group) {
		this.group = group;
	}

	public void updateContentAt(int index, boolean statusChanged) {
		if (contentListView != null) {
			contentListView.updatePlayingState(index, statusChanged);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentListView = new GroupContentListView(this);

		selectedIndex = getIntent().getIntExtra("index", 0);

		group = (JsonGroup) getIntent().getSerializableExtra("group");

		groupContentBackType = getIntent().getIntExtra(
				"group_content_back_type", 0);

		if (groupContentBackType == 1) {
			AppState.isFlashOn = true;
		}

		contentListView.setSourceType(groupContentBackType);

		// 是否需要刷新标识
		refreshRequested = getIntent().getBooleanExtra("isRefresh", false);

		// 获取分组数据
		if (group != null) {

			contentListView.bindGroup(group);

		} else {
			// Without a serialized group only the id reaches the view, and it is 0 when the extra
			// is missing.
			final int groupId = getIntent().getIntExtra("groupId", 0);

			contentListView.setGroupId(groupId);

		}

		// Login store reads take AppState.settingsLock, as every store and DAO use in these files
		// does, and the store is closed straight after.
		synchronized (AppState.settingsLock) {
			final LoginStateStore lsStore = new LoginStateStore(this);
			wasLoggedIn = lsStore.isLoggedIn();
			lsStore.close();
		}

		// A refresh passes the largest content id that getMaxContentId finds cached for this group
		// to loadContents; without a refresh the list is filled from cache only.
		if (refreshRequested) {

			int maxContentId = 0;
			synchronized (AppState.settingsLock) {
				final GroupContentDao gcDao = new GroupContentDao(this);
				maxContentId = gcDao.getMaxContentId(group.getId());
				gcDao.close();
			}

			contentListView.loadContents(maxContentId, 1);
		} else {
			// 准备内容列表
			contentListView.loadFromCache();
		}

		setContentView(contentListView);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		registerContentReceiver("DELETE_CONTENT_WITH_CONTENTID_ACTION");// 接收删除指定内容的广播

		registerContentReceiver("DELETE_ALL_CONTENT_ACTION");// 接收删除指定分组下的所有内容的广播

		registerContentReceiver("UPDATE_CONTENT_LIST_UI_ACTION");// 更新某个分组的指定内容在列表中的UI广播

	}

	/**
	 * Each action gets its own IntentFilter, but all of them feed the one contentReceiver, which
	 * onDestroy unregisters in a single call.
	 */
	private void registerContentReceiver(final String action) {
		registerAppReceiver(contentReceiver, new IntentFilter(action));
	}

	@Override
	protected void onDestroy() {

		// 注销广播
		this.unregisterReceiver(contentReceiver);

		super.onDestroy();
	}

	public void reloadContent() {
		contentListView.loadFromCache();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Setting 1 here means UPDATE_CONTENT_LIST_UI_ACTION broadcasts received while this screen
		// is resumed keep the content's playing flag.
		AppState.lastResultCode = 1;

		ActivityTracker.onActivityResume(this);

		boolean isLoggedIn = false;
		synchronized (AppState.settingsLock) {
			final LoginStateStore lsStore = new LoginStateStore(this);
			isLoggedIn = lsStore.isLoggedIn();
			lsStore.close();
		}

		// Only a change from logged out to logged in refetches the group, compared with the state
		// stored at onCreate or at the previous onResume; wasLoggedIn is then updated, so one
		// login triggers one refetch.
		if (!wasLoggedIn && isLoggedIn) {
			new GroupRefetchTask(this, group.getId()).execute();
		}
		wasLoggedIn = isLoggedIn;

		// 获取界面上第一个内容，播放暂停状态设为非播放
		if (contentListView.getItemCount() > 0) {
			updateContentAt(0, false);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 105 brings back a content object that is passed to insertContent.
		if (resultCode == 105 && data != null
				&& data.getSerializableExtra("content") != null) {
			contentListView.insertContent((AbstractJsonContent) data
					.getSerializableExtra("content"));
		}

		// 分组信息被编辑
		if (resultCode == 106) {
			final String groupName = data.getStringExtra("groupName");
			final int groupTemplateId = data.getIntExtra("groupTemplateId", 0);
			final int isPrivate = data.getIntExtra("isPrivate", 0);
			final byte[] groupCoverB = data.getByteArrayExtra("groupCover");

			group.setGroupName(groupName);
			group.setTemplateId(groupTemplateId);
			group.setIsPrivate(isPrivate);
			group.setCoverPicB(groupCoverB);

			contentListView.setTitle2(groupName);

			// Template ids index the view's icon and color arrays from 1, so id 2 selects element
			// 1; id 0 keeps the current background and colors.
			if (groupTemplateId != 0) {
				contentListView.getContentBgLayout().setBackgroundResource(
						contentListView.getTemplateTopIcons()[groupTemplateId - 1]);
				contentListView.getColorLayout().setBackgroundColor(
						getResources().getColor(
								contentListView.getTemplateColors()[groupTemplateId - 1]));
				contentListView.getTitleText().setTextColor(
						getResources().getColor(
								contentListView.getTitleColors()[groupTemplateId - 1]));
			}
		}

		// 内容的评论列表有变化
		if (resultCode == 114) {
			// Result code 114 hands the new comment list and total to CommentsUpdateTask, which
			// finds the item by contentId off the UI thread.
			final int contentId = data.getIntExtra("contentId", 0);
			final JsonContentCommentListAndTotalCountInfo commentInfo = (JsonContentCommentListAndTotalCountInfo) data
					.getSerializableExtra("commentListAndTotalCount");
			new CommentsUpdateTask(this, commentInfo, contentId).execute();
		}
	}

	public void goBack() {

		// Source type 1 or a set isFlashOn flag clears the flag and brings MainTabActivity to the
		// front with tab 2 and FLAG_ACTIVITY_CLEAR_TOP; this branch does not call finish.
		if (groupContentBackType == 1 || AppState.isFlashOn) {
			AppState.isFlashOn = false;
			Intent intent = new Intent(GroupContentListActivity.this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("currentTab", 2);
			startActivity(intent);
		} else {
			// Source type 3 returns result code 101 with the original index, the view's current
			// group and whether the group was refreshed.
			if (groupContentBackType == 3) {
				final Intent data = new Intent();
				data.putExtra("index", selectedIndex);

				data.putExtra("group", contentListView.getGroup());
				data.putExtra("isOperateLogin", contentListView.isGroupRefreshed());
				setResult(101, data);
			}

			finish();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key is consumed here so that goBack alone decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onActivityPause(this);
		// 界面上第一个内容设为非播放状态
		updateContentAt(0, false);

		// 停止后台播放
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().stopBackgroundWork();
		}
	}
}
