/*
 * Hosts a MyInterestListView built in code, seeds it with the total count and user id from the
 * launching intent, and keeps it current through four broadcast actions and through activity
 * results. A static instance, set in onCreate and cleared in onDestroy, lets other screens reach
 * the live screen. onResume writes 7 into AppState.lastResultCode, and the broadcast handler reads
 * that value to decide whether added content keeps its playing flag. Pause always calls
 * reloadContent(0, false) to reset playback in the list, and resume does the same once the list
 * holds items.
 */
package com.meltalia.duanqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.view.MyInterestListView;

import java.util.List;

public class MyInterestListActivity extends AbstractTemplateActivity {
	MyInterestListView listView;
	
	/**
	 * One receiver serves all four actions registered in onCreate and is unregistered in
	 * onDestroy. Missing int extras arrive as 0, so a broadcast without contentId or groupId
	 * targets id 0.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("DELETE_CONTENT_WITH_CONTENTID_ACTION")){
				int contentId = intent.getIntExtra("contentId", 0);
				listView.removeContent(contentId);
			} else if(intent.getAction().equals("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION")){
				int groupId = intent.getIntExtra("groupId", 0);
				listView.updateContentCount(groupId);
			} else if(intent.getAction().equals("DELETE_ALL_CONTENT_ACTION")){
				listView.clearItems();
			} else if(intent.getAction().equals("UPDATE_CONTENT_LIST_UI_ACTION")){
				AbstractJsonContent content = (AbstractJsonContent) intent.getSerializableExtra("content");
				
				// 7 is set in onResume while this screen is in front
				if(AppState.lastResultCode != 7) {
					content.setPlaying(false);
				}
				// The content is added in both cases; only its playing flag differs.
				listView.addContent(content);
			}
		}
	};

	private static MyInterestListActivity instance;
	public static MyInterestListActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		listView = new MyInterestListView(this);
		registerAppReceiver(actionReceiver, 
				new IntentFilter("DELETE_CONTENT_WITH_CONTENTID_ACTION"));
		registerAppReceiver(actionReceiver, 
				new IntentFilter("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION"));
		registerAppReceiver(actionReceiver, 
				new IntentFilter("DELETE_ALL_CONTENT_ACTION"));
		registerAppReceiver(actionReceiver, 
				new IntentFilter("UPDATE_CONTENT_LIST_UI_ACTION"));
		
		// Login state is read under AppState.settingsLock with a short-lived store that is closed
		// inside the lock. When logged in, groupId takes AppState.settingValue and falls back to
		// AppState.getSmsSetting only when that value is 0.
		boolean needLoadSetting = false;
		synchronized(AppState.settingsLock) {
			LoginStateStore store = new LoginStateStore(this);
			needLoadSetting = store.isLoggedIn();
			store.close();
		}
		
		if(needLoadSetting){
			groupId = AppState.settingValue;
			if(groupId == 0){
				groupId = AppState.getSmsSetting(this);
			}
		}
		
		// Both extras default to 0 when the launching intent lacks them.
		int totalCount = getIntent().getIntExtra("totalCount", 0);
		userId = getIntent().getIntExtra("curUserId", 0);
		listView.setTotalCount(totalCount);
		listView.setUserId(userId);
		listView.loadData();
		
		this.setContentView(listView);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(actionReceiver);
		// Clearing the static reference makes getInstance return null after destruction, so
		// outside callers must check it.
		instance = null;
		if(listView != null){
			listView.resetList();
		}
		super.onDestroy();
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		AppState.lastResultCode = 7;
		ActivityTracker.onResume(this);
		if(listView.getItemCount() > 0){
			reloadContent(0, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result 105 carries one updated content, which is applied only when both the intent and
    	// its content extra are present.
    	if(resultCode == 105){
    		if(data != null){
    			if(data.getSerializableExtra("content") != null){
    	    		AbstractJsonContent content = (AbstractJsonContent) data.getSerializableExtra("content");
    	    		listView.updateContentState(content);
    			}
    		}
    	}else if(resultCode == 114){
    		// For result 114, the background task finds the first list item whose id equals
    		// contentId and copies it with ContentHelper. It puts the returned comment list and
    		// total count on the copy and hands the copy to onPostExecute on the main thread. For
    		// contentId 42 and a list holding ids 17 and 42, the second item is copied. When no id
    		// matches or the comment extra is null, null comes back and nothing is updated.
    		final int intExtra = data.getIntExtra("contentId", 0);
    		final JsonContentCommentListAndTotalCountInfo serializableExtra = (JsonContentCommentListAndTotalCountInfo) data.getSerializableExtra("commentListAndTotalCount");
    		new AsyncTask() {
    			
    			@Override
    			protected Object doInBackground(Object... params) {
    				List<AbstractJsonContent> items = listView.getContents();
    				if(items != null && serializableExtra != null){
    					for(int index = 0; index < items.size(); ++index){
    						if(items.get(index).getId() == intExtra){
    							ContentHelper helper = new ContentHelper();
    							AbstractJsonContent contentCopy = helper.copyContent(items.get(index));
    							contentCopy.setComments(serializableExtra.getCommentList());
    							contentCopy.setCommentNum(serializableExtra.getTotalCount());
    							return contentCopy;
    						}
    					}
    				}
    				return null;
    			}

    			@Override
    			protected void onPostExecute(Object result) {
    				AbstractJsonContent content = (AbstractJsonContent) result;
    				if(content != null){
		        		listView.updateContentState(content);
    				}
    			}
    		}.execute();
    	}else if(resultCode == 106 && listView != null){
    		// Result 106 passes the returned group id to removeByGroup, or 0 when the extra is
    		// absent.
    		listView.removeByGroup(data.getIntExtra("groupId", 0));
    	}
    }
	
	public void setTotalCount(int count){
		if(listView != null){
			listView.setTotalCount(count);
		}
	}
	
	private int groupId;
	private int userId;
	
	public void reloadData(){
		if(listView != null){
			listView.loadData();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here, and leaving the screen is left to closeAndUpdate instead of
			// the default back handling.
			listView.closeAndUpdate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
		reloadContent(0, false);
		
		// Leaving this screen also stops MainTabActivity's background work whenever that activity
		// exists.
		if(MainTabActivity.getInstance() != null){
			MainTabActivity.getInstance().stopBackgroundWork();
		}
	}
	
	/**
	 * Forwards the index and reload flag to setContentPlaying; both calls in this class pass 0 and
	 * false.
	 */
	public void reloadContent(int index, boolean isReload) {
		if(listView != null){
			listView.setContentPlaying(index, isReload);
		}
	}
	
}
