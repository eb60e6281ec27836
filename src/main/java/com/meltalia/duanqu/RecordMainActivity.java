/*
 * Records microphone audio to an AMR file while a Handler reposts a tick every second to count the
 * elapsed time. Start prepares a MediaRecorder and begins ticking; stop and close both go through
 * stopRecorder, which cancels the tick and releases the recorder, and stop then hands the file
 * path, the second count and the group extras to RecordEffectActivity. The instance is kept in
 * AppState.recordMainActivity so the post screen can finish it.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.AudioInfo;
import com.meltalia.duanqu.data.handler.FileManager;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.FileStorage;

import java.io.File;
import java.io.IOException;

/**
 * Records an audio clip from the microphone into the record folder, counting the seconds, then
 * hands it to RecordEffectActivity. Coming back from there (re-record) allows a new take.
 */
public class RecordMainActivity extends AbstractTemplateActivity {

	private JsonGroup jsonGroup;
	private Group group;
	private int enterType;
	private int backType;

	private View startButton;
	private View stopButton;
	private TextView secondsView;

	private MediaRecorder recorder;
	private String path;
	/**
	 * Whole seconds since recording began; showIdle sets it to 0 and each tick adds one, so a 5.5
	 * second take reports 5.
	 */
	int recordSec;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_view);
		// ReleaseActivity.showGroup finishes the activity held here once a post succeeds.
		AppState.recordMainActivity = this;
		Intent intent = getIntent();
		jsonGroup = (JsonGroup) intent.getSerializableExtra("jsonGroup");
		group = (Group) intent.getSerializableExtra("group");
		enterType = intent.getIntExtra("enterType", -1);
		backType = intent.getIntExtra("group_content_back_type", 0);

		startButton = findViewById(R.id.record_start);
		stopButton = findViewById(R.id.record_stop);
		secondsView = (TextView) findViewById(R.id.recording_sec);
		startButton.setOnClickListener(startListener);
		stopButton.setOnClickListener(stopListener);
		findViewById(R.id.record_close).setOnClickListener(closeListener);
		showIdle();
		a_2.a(this, AppState.recordInterfaceEvent);
	}

	private void showIdle() {
		recordSec = 0;
		secondsView.setText("0\"");
		startButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
	}

	View.OnClickListener startListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String dir = FileStorage.getBaseDir() + File.separator + AppState.recordListRelativePath;
			FileManager.createDirectory(dir);
			// The file name is the current time in milliseconds, so each take gets a new file in
			// the record folder.
			path = dir + File.separator + System.currentTimeMillis() + ".amr";
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: audio source, then output format, then encoder, then
			// output file, all before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			try {
				recorder.prepare();
				recorder.start();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the recorder is released and the buttons stay as they were, so the
				// user can press start again.
				recorder.release();
				recorder = null;
				Toast.makeText(RecordMainActivity.this, R.string.data_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			// The first tick comes one second after start; tick keeps reposting itself until
			// stopRecorder removes it.
			handler.postDelayed(tick, 1000);
		}
	};

	/** Counts one second of recording and shows it. */
	final Runnable tick = new Runnable() {
		@Override
		public void run() {
			recordSec++;
			secondsView.setText(recordSec + "\"");
			handler.postDelayed(this, 1000);
		}
	};

	private void stopRecorder() {
		// Removing the tick first stops the counter even when no recorder is open, for example
		// after a failed start.
		handler.removeCallbacks(tick);
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when stopped before any audio was
				// captured, such as right after start; catching it lets the recorder still be
				// released.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	View.OnClickListener stopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopRecorder();
			Intent intent = new Intent(RecordMainActivity.this, RecordEffectActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("audioInfo", new AudioInfo());
			intent.putExtra("recordTotalSec", recordSec);
			intent.putExtra("jsonGroup", jsonGroup);
			// The group is added only when present; jsonGroup, enterType and backType pass through
			// as received.
			if (group != null) {
				intent.putExtra("group", group);
			}
			intent.putExtra("enterType", enterType);
			intent.putExtra("group_content_back_type", backType);
			startActivityForResult(intent, 0);
		}
	};

	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopRecorder();
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from RecordEffectActivity, whatever its result, resets the counter and
		// buttons for a new take; path keeps the last file until start sets a new one.
		showIdle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops recording before the default back handling closes the screen.
			stopRecorder();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		stopRecorder();
		// Cleared only while it still refers to this instance, so a newer instance stored there is
		// left in place.
		if (AppState.recordMainActivity == this) {
			AppState.recordMainActivity = null;
		}
		super.onDestroy();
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
