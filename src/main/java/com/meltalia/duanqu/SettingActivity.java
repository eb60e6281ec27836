/*
 * Shows the bound phone and Sina binding state read from two stores under AppState.settingsLock,
 * then routes every clickable row through one shared listener that dispatches on the view id. The
 * phone and Sina screens are started for a result, and onActivityResult refreshes the matching
 * label from the code they answer with. Logout clears both stores under the same lock, reloads
 * AppState settings and returns to the main tab before finishing.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.PlatformBindingCache;

/**
 * Settings hub, opened from the "my" tab: notification settings, password, bound phone, Sina
 * binding for sharing, feedback, about and version check, app recommendations, and logout.
 */
public class SettingActivity extends AbstractTemplateActivity {

	private TextView phoneView;
	private TextView sinaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this comes ahead of the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.title)).setText(R.string.total_setting);
		findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);
		phoneView = (TextView) findViewById(R.id.phone_number_tv);
		sinaView = (TextView) findViewById(R.id.sina_binding);

		String phone;
		boolean sinaBound;
		// Both stores are opened and closed inside the shared lock, so reads here never overlap
		// logout's clears or other users of AppState.settingsLock.
		synchronized (AppState.settingsLock) {
			LoginStateStore store = new LoginStateStore(this);
			phone = store.getBoundPhone();
			store.close();
			PlatformBindingCache cache = new PlatformBindingCache(this);
			// The label at sinaView only switches to the bound text when platform 2 is present,
			// and otherwise keeps the layout's default.
			sinaBound = cache.hasPlatform(2);
			cache.close();
		}
		showPhone(phone);
		if (sinaBound) {
			sinaView.setText(R.string.be_binding_platform);
		}

		int[] ids = { R.id.leftBtn, R.id.notification_setting_layout, R.id.change_password,
				R.id.binding_phone_layout, R.id.sina_binding, R.id.feedback, R.id.about_duanqu,
				R.id.apply_tuijian, R.id.exit };
		// clickListener is a field initializer, so it is already set when onCreate wires it to all
		// nine ids.
		for (int id : ids) {
			findViewById(id).setOnClickListener(clickListener);
		}
		a_2.a(this, AppState.setInterfaceEvent);
	}

	private void showPhone(String phone) {
		// A null or empty number shows the binding prompt instead of a blank label.
		if (phone == null || phone.equals("")) {
			phoneView.setText(R.string.binding_phone);
		} else {
			phoneView.setText(phone);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.leftBtn) {
				finish();
			} else if (id == R.id.notification_setting_layout) {
				startActivity(new Intent(SettingActivity.this, NotificationSetActivity.class));
			} else if (id == R.id.change_password) {
				startActivity(new Intent(SettingActivity.this, ModificationPassActivity.class));
			} else if (id == R.id.binding_phone_layout) {
				// UpdatePhoneActivity answers 103 with the new number when no group is given.
				Intent intent = new Intent(SettingActivity.this, UpdatePhoneActivity.class);
				String phone = phoneView.getText().toString();
				// The prompt text is mapped back to an empty string, so the next screen never
				// receives the placeholder as an old number.
				intent.putExtra("oldNumber", phone.equals(getString(R.string.binding_phone)) ? "" : phone);
				// Both result screens use request code 0, so onActivityResult tells them apart
				// only by resultCode.
				startActivityForResult(intent, 0);
			} else if (id == R.id.sina_binding) {
				// SinaShareCallbackActivity answers 113 once the Sina account is bound.
				Intent intent = new Intent(SettingActivity.this, SinaShareCallbackActivity.class);
				intent.putExtra("sina_login_add", "");
				startActivityForResult(intent, 0);
			} else if (id == R.id.feedback) {
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
			} else if (id == R.id.about_duanqu) {
				startActivity(new Intent(SettingActivity.this, AboutDuanquActivity.class));
			} else if (id == R.id.apply_tuijian) {
				startActivity(new Intent(SettingActivity.this, ApplyRecommendActivity.class));
			} else if (id == R.id.exit) {
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.sure_to_exit)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logout();
							}
						})
						.setNegativeButton(R.string.cancle, null)
						.show();
			}
		}
	};

	/** Forgets the signed-in user and their bindings, then shows the find tab as a guest. */
	final void logout() {
		synchronized (AppState.settingsLock) {
			LoginStateStore store = new LoginStateStore(this);
			store.clear();
			store.close();
			PlatformBindingCache cache = new PlatformBindingCache(this);
			cache.clear();
			cache.close();
		}
		// Settings are reloaded after the stores are cleared, so AppState no longer reflects the
		// logged-out user.
		AppState.loadSettings(this);
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and drops the activities
		// above it, including this one. currentTab 3 picks the tab it shows.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("currentTab", 3);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 103 without data is ignored, leaving the old number on screen.
		if (resultCode == 103 && data != null) {
			showPhone(data.getStringExtra("phoneNumber"));
		} else if (resultCode == 113) {
			sinaView.setText(R.string.be_binding_platform);
		}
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
