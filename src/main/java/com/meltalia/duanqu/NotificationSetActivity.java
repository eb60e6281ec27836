/*
 * Shows three notification switches read from MsgSetDao, labelled in the order of
 * R.array.push_setting_array, and on save sends their 0/1 values to the server through
 * NotificationSettingsSaveTask. The stored values change only in that task, after the server
 * reports success; the task then closes the progress dialog through onSaveFinished and finishes
 * this screen. Every read and write of MsgSetDao here happens under AppState.settingsLock.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.MsgSetDao;
import com.meltalia.duanqu.model.response.content.NotifiSetData;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.NetworkUtil;

/**
 * Notification settings: one switch each for comment, private-letter and info notices, checked = 1.
 * The switches show what MsgSetDao holds; saving sends them to the server, and
 * NotificationSettingsSaveTask stores them once the server took them.
 */
public class NotificationSetActivity extends AbstractTemplateActivity {

	/**
	 * Index 0 is comment, 1 private-letter and 2 info notices; buildSettingsJson and the MsgSetDao
	 * rows use the same order.
	 */
	private final CheckBox[] switches = new CheckBox[3];

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgset);
		((TextView) findViewById(R.id.title)).setText(R.string.message_setting);
		findViewById(R.id.leftBtn).setOnClickListener(new BackListener());
		findViewById(R.id.rightBtn).setOnClickListener(new SaveListener());

		int[] counts;
		synchronized (AppState.settingsLock) {
			MsgSetDao dao = new MsgSetDao(this);
			counts = dao.getCounts();
			// Makes sure the row exists, since updateCount only changes a stored row.
			dao.saveCounts(counts[0], counts[1], counts[2]);
			dao.close();
		}
		// The array needs at least three entries, one per switch.
		String[] names = getResources().getStringArray(R.array.push_setting_array);
		LinearLayout list = (LinearLayout) findViewById(R.id.msgset_list_layout);
		for (int i = 0; i < switches.length; i++) {
			View item = getLayoutInflater().inflate(R.layout.msgset_item, list, false);
			((TextView) item.findViewById(R.id.msgSet_Title)).setText(names[i]);
			switches[i] = (CheckBox) item.findViewById(R.id.msgSet_Btn);
			// Any stored value other than 1, such as 0, shows the switch off.
			switches[i].setChecked(counts[i] == 1);
			list.addView(item);
		}
	}

	/** The JSON the server takes for updatedAllMessageSettings, for the signed-in user. */
	static String buildSettingsJson(int comment, int message, int info) {
		NotifiSetData data = new NotifiSetData();
		// AppState.settingValue is what goes out as the user id.
		data.setUserId(AppState.settingValue);
		data.setCommentTips(comment);
		data.setMessageTips(message);
		data.setNoticeTips(info);
		return GsonFactory.createGson().toJson(data);
	}

	void onSaveFinished() {
		// Closes the dialog SaveListener opened; the save task calls this whether or not the
		// server accepted the values.
		dismissDialog(progressDialog);
	}

	final class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	final class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checked before any dialog appears, so when offline the user only sees a toast and
			// the screen stays open.
			if (!NetworkUtil.isNetworkAvailable(NotificationSetActivity.this)) {
				Toast.makeText(NotificationSetActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			int[] values = new int[switches.length];
			for (int i = 0; i < values.length; i++) {
				// A checked switch becomes 1 and an unchecked one 0, the same encoding onCreate
				// reads back.
				values[i] = switches[i].isChecked() ? 1 : 0;
			}
			progressDialog = showProgressDialog(R.string.data_processing);
			new NotificationSettingsSaveTask(NotificationSetActivity.this, values).execute();
		}
	}
}
