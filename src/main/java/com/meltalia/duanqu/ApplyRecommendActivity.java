/*
 * Shows the app recommendation screen: a title bar with a back button, and an AdListController
 * from the com.es library built from a default AdRequest and attached to an ad container and a
 * list view.
 */
package com.meltalia.duanqu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.es.exchange.AdRequest;
import com.es.view.AdListController;

/**
 * 应用推荐Activity
 */
public class ApplyRecommendActivity extends AbstractTemplateActivity {
	/**
	 * Refers to this activity once onCreate has run; it is null before that.
	 */
	Context context = null;
	Button leftButton, rightButton;
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.application_recommend);
		context = this;
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.apply_recommend);

		rightButton = (Button) findViewById(R.id.rightBtn);
		// The right button is unused on this screen; INVISIBLE keeps its layout space.
		rightButton.setVisibility(View.INVISIBLE);
		AdRequest echunAdRequest = new AdRequest();
		ViewGroup hideContainer = (ViewGroup) findViewById(R.id.ad);
		ListView listView = (ListView) findViewById(R.id.list);
		AdListController controller =
				new AdListController(ApplyRecommendActivity.this,
						echunAdRequest);
		// Both views are looked up after setContentView and handed to the controller in one attach
		// call; what it puts into them is decided by AdListController.
		controller.attach(hideContainer, listView);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		a_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		a_2.a(this);
	}
}
