/*
 * Collects a title, a text body for word posts and an optional location, then posts the content to
 * the group in jsonGroup through ContentService on a background ReleaseTask. Posting needs a
 * network and a login; a logged-out user goes to LoginActivity first and ReleaseAfterLogin posts
 * once login is confirmed. When the extra group is present and jsonGroup's id is 0, the group is
 * submitted first and its new id used. On success showGroup finishes the post-flow screens held in
 * AppState and opens GroupContentListActivity.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnNewGroupInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.content.Content;
import com.meltalia.duanqu.model.request.content.PictureContent;
import com.meltalia.duanqu.model.request.content.VolumContent;
import com.meltalia.duanqu.model.request.content.WordContent;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.GroupSubmitter;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.ContentService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Post screen for a word (type 0), picture (type 1, the image PictureEffectMainActivity made) or
 * audio clip (type 2, extra audioPath). A group made in the post tab while logged out (extra group,
 * id 0) is saved first. After posting, the screens of the post flow close and the group's page
 * opens: anew from the post tab (enterType 0), in place of the open one from a group page
 * (enterType 1).
 */
public class ReleaseActivity extends AbstractTemplateActivity {

	/**
	 * Passed as the share argument of every ContentService call here.
	 */
	private static final String SHARE_NONE = "0";

	private int type;
	private JsonGroup jsonGroup;
	private Group group;
	private int enterType;
	private int backType;
	private String audioPath;
	private int recordTotalSec;

	private EditText titleInput;
	private EditText textInput;
	private CheckBox locationSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_view);
		Intent intent = getIntent();
		// Selects the content kind: 0 word, 1 picture, anything else audio in ReleaseTask;
		// release() also indexes its event tags with it, so it must be 0 to 2.
		type = intent.getIntExtra("type", 0);
		jsonGroup = (JsonGroup) intent.getSerializableExtra("jsonGroup");
		group = (Group) intent.getSerializableExtra("group");
		enterType = intent.getIntExtra("enterType", -1);
		backType = intent.getIntExtra("group_content_back_type", 0);
		audioPath = intent.getStringExtra("audioPath");
		recordTotalSec = intent.getIntExtra("recordTotalSec", 0);

		((TextView) findViewById(R.id.title)).setText(R.string.release);
		findViewById(R.id.leftBtn).setOnClickListener(backListener);
		findViewById(R.id.rightBtn).setOnClickListener(sendListener);
		titleInput = (EditText) findViewById(R.id.content_title);
		textInput = (EditText) findViewById(R.id.content_desc);
		locationSwitch = (CheckBox) findViewById(R.id.location_switch);
		// Only word posts have a text body; pictures and audio keep just the title.
		if (type != 0) {
			textInput.setVisibility(View.GONE);
		}
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(ReleaseActivity.this)) {
				Toast.makeText(ReleaseActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			if (type == 0) {
				// The text is trimmed first, so whitespace alone counts as empty and the length
				// limit applies to the trimmed text.
				String text = textInput.getText().toString().trim();
				if (text.equals("")) {
					Toast.makeText(ReleaseActivity.this, R.string.describe_can_not_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				if (text.length() > AppState.maxTextLength) {
					Toast.makeText(ReleaseActivity.this, R.string.describe_over_the_limit, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			boolean loggedIn;
			// LoginStateStore is opened and closed under AppState.settingsLock, like the other
			// settings stores in this code.
			synchronized (AppState.settingsLock) {
				LoginStateStore store = new LoginStateStore(ReleaseActivity.this);
				loggedIn = store.isLoggedIn();
				store.close();
			}
			if (loggedIn) {
				release();
			} else {
				startActivity(new Intent(ReleaseActivity.this, LoginActivity.class));
				LoginActivity.setSharedCallback(new ReleaseAfterLogin());
			}
		}
	};

	/** Posts once the user has logged in; nothing happens if the login is given up. */
	final class ReleaseAfterLogin implements ActionListener {
		@Override
		public void onConfirm() {
			// release() shows a progress dialog and starts an AsyncTask, so it is run on the UI
			// thread whichever thread calls onConfirm.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					release();
				}
			});
		}

		@Override
		public void onCancel() {
		}
	}

	final void release() {
		// Indexed by type in the same order as ReleaseTask's branches: word, picture, audio.
		String[] events = { AppState.releaseWordTag, AppState.releasePictureTag, AppState.releaseAudioTag };
		a_2.a(this, events[type]);
		new ReleaseTask(showProgressDialog(R.string.releasing)).execute();
	}

	final class ReleaseTask extends AsyncTask<Object, Integer, ReturnSimpleInfo> {
		private final ProgressDialog dialog;

		ReleaseTask(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		protected ReturnSimpleInfo doInBackground(Object... params) {
			Context context = ReleaseActivity.this;
			// A group made while logged out has id 0 until saved; if saving fails, its failed or
			// null result is returned and no content is posted.
			if (group != null && jsonGroup.getId() == 0) {
				ReturnNewGroupInfo groupInfo = (ReturnNewGroupInfo) GroupSubmitter.submitGroup(context, group);
				if (groupInfo == null || groupInfo.getResult() != ResultCode.SUCCESS.getCode()) {
					return groupInfo;
				}
				// From here on jsonGroup holds the saved id, so fill() and showGroup use the new
				// group.
				jsonGroup.setId(groupInfo.getObject().getId());
				// Both flags are raised only when a new group was saved.
				AppState.refreshOnResume = true;
				AppState.forceReload = true;
			}
			String title = titleInput.getText().toString().trim();
			if (type == 0) {
				WordContent content = new WordContent();
				fill(content, title);
				content.setTextContent(textInput.getText().toString().trim());
				return ContentService.addWordContent(context, content, SHARE_NONE);
			} else if (type == 1) {
				byte[] picture = AppState.pictureEffectActivity.getOutputImage();
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				// Decoding with inJustDecodeBounds reads only the width and height without
				// building a bitmap, so the size sent matches the uploaded bytes.
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(picture, 0, picture.length, bounds);
				PictureContent content = new PictureContent();
				fill(content, title);
				content.setPicB(picture);
				content.setWidth(bounds.outWidth);
				content.setHeight(bounds.outHeight);
				return ContentService.addImageContent(context, content, SHARE_NONE);
			} else {
				VolumContent content = new VolumContent();
				fill(content, title);
				// The whole audio file is read into memory; if reading fails, readFile returns
				// whatever it had read, possibly nothing.
				content.setData(readFile(audioPath));
				// Play time is the whole-second count handed on from the recorder.
				content.setPlayTime(recordTotalSec);
				return ContentService.addAudioContent(context, content, SHARE_NONE);
			}
		}

		@Override
		protected void onPostExecute(ReturnSimpleInfo info) {
			dismissDialog(dialog);
			if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
				Toast.makeText(ReleaseActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				showGroup();
			} else if (info != null && info.getResult() == ResultCode.FORBIDTALK.getCode()) {
				Toast.makeText(ReleaseActivity.this, R.string.ban_speak, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ReleaseActivity.this, R.string.release_false, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void fill(Content content, String title) {
		content.setTitle(title);
		content.setGroupId(jsonGroup.getId());
		// Network location is tried first and GPS second; if neither has a last fix, the content
		// goes without coordinates. Doubles are narrowed to float, so 116.397128 becomes about
		// 116.39713.
		if (locationSwitch.isChecked()) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location != null) {
				content.setLongitude((float) location.getLongitude());
				content.setLatitude((float) location.getLatitude());
			}
		}
	}

	private static byte[] readFile(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until read returns -1; the stream is closed in finally even when a
		// read fails.
		byte[] buffer = new byte[8192];
		try {
			InputStream in = new FileInputStream(path);
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/** Closes the screens of the post flow and shows the group the content went into. */
	private void showGroup() {
		// Each post-flow screen is finished and its AppState slot cleared, so a later post does
		// not try to finish it again.
		if (AppState.touchHandler != null) {
			AppState.touchHandler.finish();
			AppState.touchHandler = null;
		}
		if (AppState.pictureEffectActivity != null) {
			AppState.pictureEffectActivity.finish();
			AppState.pictureEffectActivity = null;
		}
		if (AppState.recordMainActivity != null) {
			AppState.recordMainActivity.finish();
			AppState.recordMainActivity = null;
		}
		if (AppState.recordEffectActivity != null) {
			AppState.recordEffectActivity.finish();
			AppState.recordEffectActivity = null;
		}
		Intent intent = new Intent(this, GroupContentListActivity.class);
		intent.putExtra("group", jsonGroup);
		intent.putExtra("isRefresh", true);
		// From a group page, FLAG_ACTIVITY_CLEAR_TOP closes the screens above the
		// GroupContentListActivity already in the task so the new one takes its place; from the
		// post tab it opens anew and carries backType.
		if (enterType == 1) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.putExtra("group_content_back_type", backType);
		}
		startActivity(intent);
		// This screen closes too, so going back from the group page does not return to the post
		// form.
		finish();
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
}
