/*
 * Shows the find_side_top_ladata layout and reports each resume and pause to ActivityTracker, with
 * no other behavior.
 */
package com.meltalia.duanqu;

import android.os.Bundle;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;

public class TestActivity extends AbstractTemplateActivity {

	@Override
	public void onResume(){
		super.onResume();
		ActivityTracker.trackResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		ActivityTracker.trackPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.find_side_top_ladata);
	}

}
