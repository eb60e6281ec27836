/*
 * Shows the signed-in user's own list from a layout, with a loading overlay handed to the list
 * view. The summed retry and refresh counts drive both the MainTabActivity badge and the list's
 * own badges, on create and whenever updateBadge is called. onResume re-reads the login state
 * under AppState.settingsLock and then either refreshes the shown groups or starts a full load.
 * The back key needs two presses to end the process. Most public methods forward to the list view
 * behind a null check.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.view.PersonalListView;

public class PersonalListActivity extends AbstractTemplateActivity {
	private PersonalListView listView;
	private RelativeLayout loadingLayout;
	private TabRefreshListener tabListener;
	
	/**
	 * Builds the badge text from the raw sum, using "n" once it passes 99: 60 + 50 gives "n", and
	 * 3 + 4 gives "7". Negatives are floored at 0 only afterwards, so only updateBadges sees the
	 * floored values. MainTabActivity must already exist, because its instance is used without a
	 * null check.
	 */
	public void updateBadge(int retryCount, int refreshCount) {
		int count = retryCount + refreshCount;
		String badge = count > 99 ? "n" : ("" + count);
		
		MainTabActivity.getInstance().setMyBadgeText(badge);
		
		if(retryCount < 0){
			retryCount = 0;
		}
		
		if(refreshCount < 0){
			refreshCount = 0;
		}
		
		if(count <= 0){
			MainTabActivity.getInstance().setMyBadge(8);
		}
		
		listView.updateBadges(retryCount, refreshCount);
	}
	
	public void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Exposed through getTabListener. onCancel does nothing, and onConfirm schedules the work
	 * below.
	 */
	final class TabRefreshListener implements ActionListener {
		@Override
		public void onCancel() {
		}

		@Override
		public void onConfirm() {
			// The background step returns null at once, so the task only serves to run
			// onPostExecute on the main thread after a pass through the executor.
			new AsyncTask<Object, Integer, Object>(){
				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					// In mode 1 the tag screen's views are cleared first. Then the login state is
					// re-read and the main tab host switches to tab index 4.
					if(AppState.defaultMode == 1){
						if(TagMainActivity.getInstance() != null){
							TagMainActivity.getInstance().clearViews();
						}
					}
					
					synchronized (AppState.settingsLock) {
						LoginStateStore store = new LoginStateStore(
								PersonalListActivity.this);
						needReload = store.isLoggedIn();
						store.close();
					}
					
					MainTabActivity.getInstance().getTabHostView().setCurrentTab(4);
					
					super.onPostExecute(result);
				}
				
			}.execute();
		}
	}
	
	public static void noOp() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.personal_view);
		instance = this;
		tabListener = new TabRefreshListener();
		loadingLayout = (RelativeLayout) findViewById(R.id.personal_list_loading_progress);
		listView = (PersonalListView) findViewById(R.id.personal_list_view);
		listView.setOverlayLayout(loadingLayout);
		
		// With both counts zero, the badge is set through updateBadge(0, 0). Otherwise
		// setMyBadge(0) is called before updateBadge shows the stored counts.
		if(AppState.refreshCount == 0 && AppState.retryCount == 0){
			updateBadge(0, 0);
		}else {
			MainTabActivity.getInstance().setMyBadge(0);
			updateBadge(AppState.retryCount, AppState.refreshCount);
		}
	}
	
	private boolean needReload;

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
		if(TagMainActivity.getInstance() != null){
			TagMainActivity.getInstance().restoreTagView(false);
		}
		
		synchronized(AppState.settingsLock) {
			LoginStateStore store = new LoginStateStore(this);
			needReload = store.isLoggedIn();
			store.close();
		}
		
		// Only a logged-in user resets the exit-press count and touches the list. If the list
		// already shows groups or liked groups, it refreshes only when AppState.isSmsEnabled or
		// isSyncing was set. With nothing shown, it shows the loading overlay, loads the liked
		// groups and reloads the data. Both flags are cleared afterwards in either case.
		if(needReload){
			exitPressCount = 0;
			if(needReload){
				if(((listView.getDisplayedGroups()!= null 
					&& listView.getDisplayedGroups().size() > 0)
					|| (listView.getDisplayedLoveGroups()!= null 
					&& listView.getDisplayedLoveGroups().size() > 0))) {
						if(AppState.isSmsEnabled || AppState.isSyncing){
							listView.refresh();
						}
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
	    			listView.loadLoveGroups();
	    			listView.reloadData();
				}
				AppState.isSmsEnabled = false;
				AppState.isSyncing = false;
			}
		}
    }
	
	public void refreshList() {
		if(listView != null){
			listView.refresh();
		}
	}

	private static PersonalListActivity instance;

	@Override
	protected void onDestroy() {
		instance = null;
		if(listView != null){
			listView.recycleImages();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 106 removes the current tab's item for the returned group id, or for 0 when the
		// extra is missing.
		if(resultCode == 106){
			int groupId = data.getIntExtra("groupId", 0);
			listView.removeCurrentTabItem(groupId);
		}
	}

	private int exitPressCount = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a toast and consumes the key. The second sets isSoundEnabled,
			// finishes and clears the activity stack, and exits the process. The count returns to
			// 0 only in onResume for a logged-in user.
			exitPressCount++;
			if (exitPressCount != 2) {
				Toast.makeText(this, getString(R.string.try_again_to_exit),
						Toast.LENGTH_SHORT).show();
				return true;
			}
			AppState.isSoundEnabled = true;
			ActivityStack.finishAllActivities();
			ActivityStack.clearStack();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
		if(listView != null){
			listView.recycleImages();
		}
	}
	
	public static PersonalListActivity getInstance() {
		return instance;
	}
	
	public TabRefreshListener getTabListener() {
		return tabListener;
	}
	
	public void onGroupChanged(int position) {
		if(listView != null){
			listView.removeGroupAt(position);
		}
	}

	public void deleteContent(int contentId) {
		if(listView != null){
			listView.removeLoveGroupAt(contentId);
		}
	}
	
	/**
	 * Forwards to decreaseAttentionNum, and no page is loaded here; loadMorePage likewise only
	 * calls increaseAttentionNum.
	 */
	public void loadFirstPage() {
		if(listView != null){
			listView.decreaseAttentionNum();
		}
	}
	
	public void loadMorePage() {
		if(listView != null){
			listView.increaseAttentionNum();
		}
	}
	
	public void refreshData() {
		if(listView != null){
			listView.clearData();
		}
	}

	/**
	 * setHintText sets the list's nickname and setStatusText sets its avatar URL. scrollToTop,
	 * removeItem and updateItem below forward to the list view's interest-number methods.
	 */
	public void setHintText(String temp) {
		if(listView != null){
			listView.setNickname(temp);
		}
	}

	public void setStatusText(String temp) {
		if(listView != null){
			listView.setAvatarUrl(temp);
		}
	}

	public void scrollToTop() {
		if(listView != null){
			listView.increaseInterestNum();
		}
	}
	
	public void removeItem(int position) {
		if(listView != null){
			listView.decreaseInterestNum(position);
		}
	}

	public void updateItem(int position) {
		if(listView != null){
			listView.setInterestNum(position);
		}
	}
	
}
