/*
 * Shows the about screen and asks the system service for the newest version twice: once when the
 * screen is created and again when the user taps the new-version row. Each check builds a
 * getNewestVersion request in a background AsyncTask, keeps the raw reply in upgradeResponse,
 * parses it with Gson and updates the UI on the main thread. The first check only reveals the
 * new-version row and stores upgradeUrl. The tap handler first reads the persisted upgrading flag
 * through checkUpgrade. Only when no upgrade is marked as running does it repeat the request and
 * offer a dialog that starts UpgradeService with upgradeUrl.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.AppPrefs;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnVisionsInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;

/**
 * 关于短趣Activity
 */
public class AboutDuanquActivity extends AbstractTemplateActivity {
	Button leftButton, rightButton;
	TextView titleView;
	/**
	 * Result of the latest checkUpgrade call, written on each tap of the new-version row;
	 * checkUpgrade also clears it when the flag is set but no network is available.
	 */
	private boolean hasUpgrade;
	/**
	 * upgradeUrl is taken from a SUCCESS reply whose version differs from the bundled one and is
	 * read later by the upgrade dialogs; upgradeResponse holds the raw reply text of the most
	 * recent request and is written on the background thread.
	 */
	String upgradeUrl, upgradeResponse;
	/**
	 * The new-version row starts hidden (GONE) and becomes visible only after a reply reports a
	 * version different from the bundled one.
	 */
	RelativeLayout nowVersionLayout, newVersionLayout;
	TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_duanqu);

		leftButton = (Button) findViewById(R.id.leftBtn);
		rightButton = (Button) findViewById(R.id.rightBtn);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.about_duanqu);
		// The shared title bar's right button has no role here; INVISIBLE still keeps its layout
		// space.
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(backClickListener);

		nowVersionLayout = (RelativeLayout) findViewById(R.id.now_versions);
		newVersionLayout = (RelativeLayout) findViewById(R.id.new_versions);
		newVersionLayout.setVisibility(View.GONE);
		newVersionLayout.setOnClickListener(newVersionClickListener);
		versionView = (TextView) findViewById(R.id.visions);
		// The network request runs in doInBackground and all view changes happen in onPostExecute,
		// which runs on the main thread.
		new AsyncTask<Object, Integer, ReturnVisionsInfo>() {

			@Override
			protected ReturnVisionsInfo doInBackground(Object... params) {
				String ip = ServiceLocator.getServiceUrl("systemService");
				RequestInfo info = new RequestInfo();
				info.addProperty("os", "0");
				// The second identity value joins userId and deviceInfo with a '|' separator, e.g.
				// userId 42 and deviceInfo abc give "42|abc".
				String xml = info.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
						ip, "getNewestVersion", "system");
				RequestExecutor executor = new RequestExecutor();
				upgradeResponse = executor.requestAndParse(AboutDuanquActivity.this, ip, xml);
				// When requestAndParse yields null, nothing is parsed and onPostExecute receives
				// null, which leads to the lookup-failed toast.
				if (upgradeResponse == null) {
					return null;
				}
				// Surrounding whitespace is trimmed before Gson maps the text onto
				// ReturnVisionsInfo.
				return GsonFactory.createGson().fromJson(upgradeResponse.trim(), ReturnVisionsInfo.class);
			}

			@Override
			protected void onPostExecute(ReturnVisionsInfo result) {
				if (result != null) {
					// Only SUCCESS and NULL_VALUE are handled; any other result code is dropped
					// without feedback.
					if (result.getResult() == ResultCode.SUCCESS.getCode()) {
						if (result.getObject() != null && result.getObject().getVersion() != null) {
							// Any difference from the bundled R.string.vision text counts as new,
							// not only a higher version; e.g. bundled "1.2" and reply "1.1" still
							// show the row.
							if (!result.getObject().getVersion().equals(getString(R.string.vision))) {
								newVersionLayout.setVisibility(View.VISIBLE);
								versionView.setText("" + result.getObject().getVersion());
								upgradeUrl = result.getObject().getUrl();
							}
						}
					} else if (result.getResult() == ResultCode.NULL_VALUE.getCode()) {
						Toast.makeText(AboutDuanquActivity.this, getString(R.string.find_data_false),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AboutDuanquActivity.this, getString(R.string.find_data_false), Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			}

		}.execute();

	}

	/**
	 * Tap handler for the new-version row. Without network only a toast is shown. If checkUpgrade
	 * reports an upgrade already running, it shows its own dialog and no request is sent.
	 */
	View.OnClickListener newVersionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtil.isNetworkAvailable(AboutDuanquActivity.this)) {
				hasUpgrade = checkUpgrade();
				if (!hasUpgrade) {
					if (NetworkUtil.isNetworkAvailable(AboutDuanquActivity.this)) {
						new AsyncTask<Object, Integer, ReturnVisionsInfo>() {

							@Override
							protected ReturnVisionsInfo doInBackground(Object... params) {
								String ip = ServiceLocator.getServiceUrl("systemService");
								RequestInfo info = new RequestInfo();
								info.addProperty("os", "0");
								String xml = info.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
										ip, "getNewestVersion", "system");
								RequestExecutor executor = new RequestExecutor();
								upgradeResponse = executor.requestAndParse(AboutDuanquActivity.this, ip, xml);
								if (upgradeResponse == null) {
									return null;
								}
								return GsonFactory.createGson().fromJson(upgradeResponse.trim(), ReturnVisionsInfo.class);
							}

							@Override
							protected void onPostExecute(ReturnVisionsInfo result) {
								if (result != null) {
									if (result.getResult() == ResultCode.SUCCESS.getCode()) {
										// A SUCCESS reply without an object or version is ignored.
										if (result.getObject() != null && result.getObject().getVersion() != null
												&& !result.getObject().getVersion().equals(getString(R.string.vision))) {
											upgradeUrl = result.getObject().getUrl();
											// An isUpdate value of 1 leaves only two choices,
											// upgrade or exit the app; any other value lets the
											// user postpone with a button that just dismisses the
											// dialog.
											if (result.getObject().getIsUpdate() == 1) {
												new AlertDialog.Builder(AboutDuanquActivity.this)
														.setIcon(R.drawable.danqootip)
														.setTitle(getString(R.string.upgrade))
														.setMessage(getString(R.string.find_new_version))
														.setPositiveButton(getString(R.string.upgrade),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface arg0,
																			int arg1) {
																		Intent intent = new Intent(
																				AboutDuanquActivity.this,
																				UpgradeService.class);
																		// UpgradeService reads the download address from the
																		// upgradeurl extra, and this screen finishes right
																		// after starting it.
																		intent.putExtra("upgradeurl", upgradeUrl);
																		startService(intent);
																		finish();
																	}
																})
														.setNegativeButton(getString(R.string.exit_app),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface arg0,
																			int arg1) {
																		// Terminates the whole process, not just this
																		// activity.
																		System.exit(0);
																	}
																}).show();
											} else {
												new AlertDialog.Builder(AboutDuanquActivity.this)
														.setIcon(R.drawable.danqootip)
														.setTitle(getString(R.string.upgrade))
														.setMessage(getString(R.string.find_new_version))
														.setPositiveButton(getString(R.string.upgrade),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface arg0,
																			int arg1) {
																		Intent intent = new Intent(
																				AboutDuanquActivity.this,
																				UpgradeService.class);
																		intent.putExtra("upgradeurl", upgradeUrl);
																		startService(intent);
																		finish();
																	}
																})
														.setNegativeButton(getString(R.string.do_it_later),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface arg0,
																			int arg1) {
																	}
																}).show();
											}
										}
									} else if (result.getResult() == ResultCode.NULL_VALUE.getCode()) {
										Toast.makeText(AboutDuanquActivity.this, getString(R.string.find_data_false),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(AboutDuanquActivity.this, getString(R.string.find_data_false),
											Toast.LENGTH_SHORT).show();
								}
								super.onPostExecute(result);
							}

						}.execute();
					} else {
						Toast.makeText(AboutDuanquActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(AboutDuanquActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Reads the persisted upgrading flag and closes AppPrefs before acting on it. If the flag is
	 * set and the network is up, it shows an informational dialog. If the flag is set without
	 * network, it clears hasUpgrade, shows a toast and exits the process. It returns the flag, so
	 * a true result keeps the tap handler from sending another request.
	 */
	private boolean checkUpgrade() {
		AppPrefs appPrefs = new AppPrefs(AboutDuanquActivity.this);
		boolean mustUpdate = appPrefs.isUpgrading();
		appPrefs.close();
		if (mustUpdate) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// Any exception while building or showing the dialog is caught and printed, so the
				// method still returns the flag.
				try {
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.danqootip)
							.setTitle(getString(R.string.upgrade))
							.setMessage(getString(R.string.upgrading))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {

								}
							}).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				hasUpgrade = false;
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
				System.exit(0);
			}

		}
		return mustUpdate;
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
