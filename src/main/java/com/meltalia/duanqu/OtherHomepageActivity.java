/*
 * Shows another user's homepage from a layout, taking the user id and a launch type from the
 * intent. Liked groups and user info load only when the id is nonzero. finishWithResult turns the
 * launch type, plus a refresh flag set through markNeedRefresh, into the result returned to the
 * caller. A static instance, cleared in onDestroy, lets other screens reach this one.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.view.OtherHomepageView;

public class OtherHomepageActivity extends AbstractTemplateActivity {
	private static OtherHomepageActivity instance;
	private OtherHomepageView homepageView;
	private RelativeLayout loadingLayout;
	
	/**
	 * This field is public and static, so it outlives the screen: onDestroy clears instance but
	 * leaves this id set.
	 */
	public static int otherUserId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setContentView(R.layout.other_homepage_view);
	    instance = this;
	    otherUserId = getIntent().getIntExtra("otherUserId", 0);
	    launchType = getIntent().getIntExtra("type", 0);
	    loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
	    homepageView = (OtherHomepageView) findViewById(R.id.other_homepage_view);
	    homepageView.setLoadingLayout(loadingLayout);
	    if(otherUserId != 0){
	    	homepageView.loadLikedGroups(otherUserId);
	    	homepageView.loadUserInfo(otherUserId);
	    }
	    ActivityTracker.onEvent(this, AppState.taPersonCenteredEvent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		// The back key is not consumed: finishWithResult runs first, and the default handling then
		// also processes the key.
		return super.onKeyDown(keyCode, event);
	}

	public void finishWithResult() {
		// Type 2 returns 115 with an empty intent. Type 1 returns 115 carrying isNeedRefresh only
		// after markNeedRefresh was called, and sets no result otherwise. Any other type finishes
		// with no result.
		if(launchType == 2){
			this.setResult(115, new Intent());
		}else if(launchType == 1){
			Intent data = new Intent();
			if(needRefresh){
				data.putExtra("isNeedRefresh", needRefresh);
				this.setResult(115, data);
			}
			this.finish();
			return;
		}
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
	
	private int launchType;
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
		if(homepageView != null){
			// Images are released on pause as well as on destroy.
			homepageView.recycleImages();
		}
	}
	
	@Override
	protected void onDestroy() {
		instance = null;//设置单例对象的引用为空
		if(homepageView != null){
			homepageView.recycleImages();
		} 
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 102){
			if(homepageView != null){
			}
		}else if(requestCode == 105){
			// Request 105 reloads the page for the current user, and is skipped when the id is 0.
			if(homepageView != null && otherUserId != 0){
				homepageView.reload(otherUserId);
			}
		}
	}
	
	private boolean needRefresh;
	
	public void markNeedRefresh(){
		needRefresh = true;
	}
	
	public static OtherHomepageActivity getInstance() {
		return instance;
	}

	public void updateState(boolean success, int reloadResult) {
		if(homepageView != null){
			homepageView.updateState(success, reloadResult);
		}
	}
}
