/*
 * Lets the user pick one of eleven group templates from a scrolling grid and forwards the choice
 * to InterestGroupSettingActivity. The incoming type extra, kept as sourceType, is passed along
 * and later decides how a result from that screen is handled. For 108 a created group is relayed
 * back to this screen's caller, and for 110 this screen just closes.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.view.MasterplateScrollView;

/**
 * 选择模板 Activity
 */
public class ChooseMasterplateActivity extends AbstractTemplateActivity {
	Button leftButton, rightButton;
	TextView titleView;
	private MasterplateScrollView masterplateList;
	/**
	 * Passed as the column count to MasterplateScrollView.configure.
	 */
	private int columnCount = 8;
	/**
	 * Each image is added at position i with id i + 1, so template_big_3 gets id 3.
	 */
	private int[] templateImages = new int[] { R.drawable.template_big_1, R.drawable.template_big_2, R.drawable.template_big_3, R.drawable.template_big_4, R.drawable.template_big_5, R.drawable.template_big_6,
			R.drawable.template_big_7, R.drawable.template_big_8, R.drawable.template_big_9, R.drawable.template_big_10, R.drawable.template_big_11 };
	private int sourceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_masterplate);

		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.choose_masterplate);

		Intent temp = getIntent();
		// Defaults to 0 when the caller sends no type; with 0, onActivityResult never finishes
		// this screen.
		sourceType = temp.getIntExtra("type", 0);

		int width = AppState.getScreenWidth(ChooseMasterplateActivity.this);
		masterplateList = (MasterplateScrollView) findViewById(R.id.choose_masterplate_list_view);
		// Item height is 78% of screen width, truncated to an int; e.g. a 720 px screen gives
		// configure(720, 561, 8).
		masterplateList.configure(width, (int) (width * 0.78), columnCount);
		for (int i = 0; i < templateImages.length; i++) {
			masterplateList.addItem(this.templateImages[i], i + 1);
		}
		masterplateList.setChildClickListener(itemClickListener);
		a_2.a(this, AppState.newGroupMasterplateEvent);
	}

	MasterplateScrollView.ChildClickListener itemClickListener = new MasterplateScrollView.ChildClickListener() {
		@Override
		public boolean onChildClick(View child) {
			Intent intent = new Intent(ChooseMasterplateActivity.this, InterestGroupSettingActivity.class);
			// The clicked child's view id is sent as templateId together with sourceType; request
			// code 108 is not checked in onActivityResult, which branches only on resultCode and
			// sourceType.
			intent.putExtra("templateId", child.getId());
			intent.putExtra("type", sourceType);
			startActivityForResult(intent, 108);
			return false;
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 107 keeps this screen open; any other code is handled according to
		// sourceType.
		if (resultCode != 107) {
			if (sourceType == 108) {
				if (data != null) {
					// For 108, a returned group is relayed to the caller with result code 0;
					// without one the screen still finishes, with no result set.
					Group group = (Group) data.getSerializableExtra("group");
					if (group != null) {
						Intent intent = new Intent();
						intent.putExtra("group", group);
						setResult(0, intent);
					}
				}
				finish();
			} else if (sourceType == 110) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
