/*
 * Startup screen that decides where the app goes first. onCreate records the files directory and
 * device info, then checkUpgrade halts startup with an exit-only dialog while the stored upgrading
 * preference is set. Otherwise, with a network, it starts a 60-second TimeoutThread and a
 * VersionCheckTask whose onPostExecute marks AppState.isPreviewing and interrupts the timer before
 * routing on; without a network it opens MainTabActivity directly.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AppPrefs;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.NetworkUtil;

/**
 * @ClassName: LoadingActivity
 * @Description: 启动页面
 */
public class LoadingActivity extends AbstractTemplateActivity {
	private boolean waiting = false;

	private Object waitLock = new Object();

	private boolean upgrading;

	/**
	 * Filled by VersionCheckTask from the server reply and handed to UpgradeService by the upgrade
	 * listeners.
	 */
	String upgradeUrl;

	public LoadingActivity() {
	}

	/**
	 * Returns true only when the upgrading preference is set. Then, without a network, a toast is
	 * shown and the process exits; otherwise the dialog's single button exits the app.
	 */
	private boolean checkUpgrade() {
		boolean flag = false;
		AppPrefs appPrefs = new AppPrefs(this);
		boolean upgrading = appPrefs.isUpgrading();
		appPrefs.close();
		if (upgrading) {
			flag = true;
			if (!NetworkUtil.isNetworkAvailable(this)) {
				this.upgrading = false;
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				System.exit(0);
			} else {
				try {
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.danqootip)
							.setTitle(getString(R.string.upgrade))
							.setMessage(getString(R.string.upgrading))
							.setPositiveButton(getString(R.string.sure),
									new ExitAppListener(this)).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityTracker.trackCreate(this);
		// 布局文件加载
		setContentView(R.layout.loading);

		AppState.appFilesDir = getFilesDir().getAbsolutePath();
		getFilesDir().getAbsolutePath();
		FileStorage.initBaseDir();

		AppState.saveDeviceInfo(this);

		// 通知栏隐藏
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A true result makes onCreate do nothing more, leaving the upgrade dialog on screen.
		upgrading = checkUpgrade();
		if (!upgrading) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The timer must exist before VersionCheckTask runs, because onPostExecute calls
				// timeoutThread.isAlive() with no null check.
				if (timeoutThread != null && timeoutThread.isAlive()) {
					timeoutThread.interrupt();
				}
				timeoutThread = new TimeoutThread();
				timeoutThread.start();
				new Thread(new WaitLoop()).start();
				// Network is checked again after both threads start; if it dropped, only a toast
				// appears and no task routes onward.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				} else {
					new VersionCheckTask(this).execute();
				}
				return;
			}
			startActivity(new Intent(this, MainTabActivity.class));
			finish();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK, so Back on this screen ends the process.
		if (keyCode == 4)
			System.exit(0);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			ActivityTracker.trackResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			ActivityTracker.trackPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class WaitLoop implements Runnable {

		@Override
		public final void run() {
			for (int i = 0; i < 20; ++i) {
				try {
					if (waiting == true) {
						synchronized (waitLock) {
							waitLock.wait(500);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	/*
	 * 超时处理
	 */
	TimeoutThread timeoutThread = null;

	/**
	 * Built while the activity is constructed on the main thread, so the timeout toast is shown on
	 * the UI thread.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			Toast.makeText(LoadingActivity.this, R.string.timeout,
					Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		}
	};

	final class TimeoutThread extends Thread {
		@Override
		public final void run() {
			final int SECOND = 60;
			AppState.isPreviewing = false;
			try {
				for (int i = 0; i < SECOND; ++i) {
					sleep(1000);
					// Fires only on the last pass, i = 59, about 60 seconds in, and only if
					// VersionCheckTask has not set isPreviewing. Its interrupt instead makes sleep
					// throw, and the catch ends the thread.
					if (i >= SECOND - 1 && !AppState.isPreviewing) {
						Message msg = new Message();
						timeoutHandler.sendMessage(msg);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
