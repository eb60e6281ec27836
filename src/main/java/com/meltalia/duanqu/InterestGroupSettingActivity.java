/*
 * Screen for creating or editing an interest group: it gathers a name, cover image, tag, template
 * and public or private flag into a Group and submits it through GroupUtils. onCreate reads the
 * intent extras. Then either two chained background tasks fetch the existing group and its cover,
 * or it goes straight to initViews and then loadGroupData, an order that matters because
 * loadGroupData writes into views that initViews looks up. The save listener checks the input,
 * fills the shared group field and starts the request, and the callback classes set the result and
 * close the screen.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.util.BadWordFilter;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.ImagePicker;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.view.SamllMasterplateScrollView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

public class InterestGroupSettingActivity extends AbstractTemplateActivity
{
	private Button saveButton;
	private Button leftButton;
	private TextView titleView;
	private EditText titleEditor;
	private ImageView transparentImage;
	private ImageView coverImage;
	private ImageView secretCheckbox;
	private Button[] labelButtons;
	private LinearLayout addLabelLayout;
	private TextView labelText;
	private ImageView addLabelImage;
	/**
	 * View ids for the four label buttons; removeLabelListener indexes this by position in
	 * selectedLabels, so that list must hold at most four entries.
	 */
	private int[] labelButtonIds = { R.id.lable_button1, R.id.lable_button2,
			R.id.lable_button3, R.id.lable_button4 };
	private String[] tagArray;
	private String[] tagParts;
	private String tagText;
	private LinearLayout templateLayout;
	private SamllMasterplateScrollView templateScroll;
	private int templateColumns = 5;
	private ProgressDialog progressDialog;
	/**
	 * JPEG bytes of the current cover, shared by the intent extra, the picker result, the save
	 * path and the update result; null blocks saving.
	 */
	private byte[] coverBytes;
	/**
	 * Set in initViews from the cover background's size and used as the target size whenever cover
	 * bytes are decoded for display.
	 */
	private int coverWidth;
	private int coverHeight;
	private Bitmap coverBitmap = null;
	private String groupName;
	private String tagName;
	private ScrollView scrollView;
	private String initialGroupName = null;
	private int templateId;
	/**
	 * Mode from the launching intent: 108 makes saving depend on login state, and 110 also
	 * switches the main tab after a create.
	 */
	private int type;
	RelativeLayout loadingLayout;

	private ArrayList<String> selectedLabels = new ArrayList<String>();
	/**
	 * Default tag names indexed by templateId - 1, so a new group needs templateId between 1 and
	 * 11.
	 */
	private int[] labelNameIds = { R.string.masterplate_tag_1,
			R.string.masterplate_tag_2, R.string.masterplate_tag_3,
			R.string.masterplate_tag_4, R.string.masterplate_tag_5,
			R.string.masterplate_tag_6, R.string.masterplate_tag_7,
			R.string.masterplate_tag_8, R.string.masterplate_tag_9,
			R.string.masterplate_tag_10, R.string.masterplate_tag_11 };
	/**
	 * Thumbnail per template; item i is added with id i + 1, so template ids run from 1 to 11.
	 */
	private int[] templateImageIds = { R.drawable.template_small_1,
			R.drawable.template_small_2, R.drawable.template_small_3,
			R.drawable.template_small_4, R.drawable.template_small_5,
			R.drawable.template_small_6, R.drawable.template_small_7,
			R.drawable.template_small_8, R.drawable.template_small_9,
			R.drawable.template_small_10, R.drawable.template_small_11 };
	// 0 = public, 1 = private
	int isPrivate = 0;

	/**
	 * Shared group state: refreshed from the server in onCreate or created in loadGroupData, then
	 * changed by the template page listener and the save listener before being sent.
	 */
	Group group;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interest_group_found);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setFadingEdgeLength(0);
		// Filled lazily by removeLabelListener, which looks up a button only when it has a label
		// to show.
		labelButtons = new Button[4];
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
		tagText = getString(labelNameIds[0]);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Intent intent = getIntent();
		// A Group extra means an existing group is being edited; only its id is used for the
		// fetch, and the result overwrites its fields.
		group = (Group) intent.getSerializableExtra("group");
		type = intent.getIntExtra("type", 0);
		templateId = intent.getIntExtra("templateId", 0);
		isPrivate = intent.getIntExtra("isPrivate", 0);
		initialGroupName = intent.getStringExtra("groupName");
		coverBytes = intent.getByteArrayExtra("groupCover");

		// When a group is passed in, it is fetched and then its cover is downloaded. initViews and
		// loadGroupData run once the group is returned, even without a cover, so every view field
		// stays unset until then.
		if (group != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			final int groupId = group.getId();
			// load the group, then its cover image
			new AsyncTask<Object, Integer, JsonGroup>() {
				@Override
				protected JsonGroup doInBackground(Object... params) {
					GroupUtils resource = new GroupUtils();
					JsonGroup jsonGroup = resource.getGroup(
							InterestGroupSettingActivity.this, groupId);
					return jsonGroup;
				}

				protected void onPostExecute(final JsonGroup jsonGroup) {
					// A null group is treated as a network failure, so the screen closes with
					// result 107, the same code the back button uses.
					if (jsonGroup != null) {
						new AsyncTask<Object, Integer, byte[]>() {
							@Override
							protected byte[] doInBackground(Object... params) {
								byte[] data = ImageUtil
										.downloadBytes(
												InterestGroupSettingActivity.this,
												jsonGroup.getCoverPic());

								return data;
							}

							protected void onPostExecute(byte[] groupcover) {
								loadingLayout.setVisibility(View.GONE);
								// A failed cover download does not stop setup; the group then
								// takes whatever cover bytes the server object holds, which may be
								// null.
								if (null != groupcover) {
									jsonGroup.setCoverPicB(groupcover);
								}
									// Server values are copied into the passed-in Group so every
									// later step works from that single object.
									group.setId(jsonGroup.getId());
									group.setGroupName(jsonGroup.getGroupName());
									group.setTemplateId(jsonGroup
											.getTemplateId());
									group.setTag(jsonGroup.getTag());
									group.setCoverPic(jsonGroup.getCoverPic());
									group.setIsPrivate(jsonGroup.getIsPrivate());
									group.setCoverPicB(jsonGroup.getCoverPicB());

									// The server's flag replaces the intent's before initViews
									// reads it to set the checkbox.
									isPrivate = jsonGroup.getIsPrivate();
									initViews();
									loadGroupData();
							}
						}.execute();
					} else {
						loadingLayout.setVisibility(View.GONE);
						Toast.makeText(InterestGroupSettingActivity.this,
								R.string.no_network, Toast.LENGTH_SHORT).show();
						setResult(107);
						finish();
					}
				}
			}.execute();

		} else {
			initViews();
			loadGroupData();
		}
		// Tracked at once, before any background task has finished.
		ActivityTracker.trackEvent(this, AppState.newGroupInterfaceEvent);
	}

	/**
	 * Looks up the views, wires the listeners and builds the template strip; it reads coverBytes,
	 * initialGroupName, isPrivate, templateId and group, so onCreate must set those first.
	 */
	final void initViews() {

		saveButton = (Button) findViewById(R.id.rightBtn);
		saveButton.setText(R.string.save);
		saveButton.setOnClickListener(saveListener);

		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backListener);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.interest_group_setting_title);

		titleEditor = (EditText) findViewById(R.id.interest_group_title_editer);

		if (initialGroupName != null) {
			titleEditor.setText(initialGroupName);
		}
		coverImage = (ImageView) findViewById(R.id.interest_group_cover);
		coverImage.setOnClickListener(pickCoverListener);

		int[] sizes = new int[2];
		Drawable coverDrawable = getResources().getDrawable(
				R.drawable.interesting_setting_cover_bg);
		Bitmap coverBackground = ((BitmapDrawable) coverDrawable).getBitmap();

		int screenHeight = AppState.getScreenHeight(this);
		int screenWidth = AppState.getScreenWidth(this);
		// the cover is shown at the size of its background image
		sizes[0] = coverBackground.getWidth();

		sizes[1] = coverBackground.getHeight();
		coverWidth = sizes[0];
		coverHeight = sizes[1];

		// A cover passed in the intent is decoded with the background's width and height as its
		// target size.
		if (coverBytes != null) {
			coverBitmap = new ImageUtil().decodeScaledBytes(coverBytes,
					coverWidth, coverHeight);
			coverImage.setImageBitmap(coverBitmap);

		}
		transparentImage = (ImageView) findViewById(R.id.transparent_imageview);
		// Alpha 127 out of 255 draws the overlay at about half opacity.
		transparentImage.setAlpha(127);

		addLabelLayout = (LinearLayout) findViewById(R.id.add_lable_layout);
		labelText = (TextView) findViewById(R.id.add_lable_text);
		addLabelImage = (ImageView) findViewById(R.id.add_lable_image);
		addLabelLayout.setOnClickListener(chooseLabelListener);

		secretCheckbox = (ImageView) findViewById(R.id.open_the_secret_model);
		secretCheckbox.setOnClickListener(togglePrivateListener);
		if (isPrivate == 1)
			secretCheckbox.setImageResource(R.drawable.checkbox_down_bg);

		templateLayout = (LinearLayout) findViewById(R.id.template_layout);
		templateScroll = (SamllMasterplateScrollView) findViewById(R.id.interest_group_setting_list_view);
		templateLayout.setOnTouchListener(templateScroll.getTouchListener());
		screenWidth = AppState.getScreenWidth(this);

		// The strip's page is 70% by 43.75% of the screen width; on a 720-pixel-wide screen that
		// is 504 by 315.
		if (group == null)
			templateScroll.configure((int) (screenWidth * 0.7),
					(int) (screenWidth * 0.4375), templateColumns, templateId);
		else {
			tagText = group.getTag();
			templateScroll.configure((int) (screenWidth * 0.7),
					(int) (screenWidth * 0.4375), templateColumns,
					group.getTemplateId());
		}
		// Template ids start at 1, so selectItem below gets id - 1 as a zero-based index; template
		// 3 selects the third thumbnail.
		for (int i = 0; i < 11; i++) {
			templateScroll.addItem(templateImageIds[i], i + 1);
		}
		if (group == null)
			templateScroll.selectItem(templateId - 1);
		else
			templateScroll.selectItem(group.getTemplateId() - 1);
		// The listener reads group only when a page is selected, by which time loadGroupData has
		// created it for a new group.
		templateScroll
				.setPageListener(new SamllMasterplateScrollView.PageChangeListener() {
					public boolean onPageSelected(int page) {
						group.setTemplateId(page);
						return false;
					}
				});
	}

	/**
	 * For a new group this builds a Group from templateId with that template's default tag; for an
	 * existing one it copies group into the views.
	 */
	final void loadGroupData() {
		if (group == null) {
			group = new Group();
			group.setId(0);
			group.setTemplateId(templateId);
			// templateId 1 picks masterplate_tag_1; templateId 0 would index -1.
			tagText = getString(labelNameIds[templateId - 1]);
			group.setTag(tagText);
			// Both fields end up holding the same array, because splitTags also assigns tagArray.
			tagArray = splitTags(tagText);
			tagParts = splitTags(tagText);
		} else {
			titleEditor.setText(group.getGroupName());
			// Without server cover bytes, coverBitmap keeps any cover decoded from the intent in
			// initViews, or null.
			if (group.getCoverPicB() != null) {
				coverBytes = group.getCoverPicB();
				coverBitmap = new ImageUtil().decodeScaledBytes(
						group.getCoverPicB(), coverWidth, coverHeight);
			}
			// The background is cleared so only the decoded cover, if any, is shown.
			coverImage.setBackgroundDrawable(null);
			coverImage.setImageBitmap(coverBitmap);
			// A known tag is styled like a chosen label and the add icon is hidden, so the save
			// check no longer sees the placeholder text.
			if (group.getTag() != null) {
				labelText.setText(group.getTag());
				labelText.setTextColor(Color.BLACK);
				labelText.setTextSize(18);
				addLabelImage.setVisibility(View.GONE);
			}
			if (group.getIsPrivate() == 1)
				secretCheckbox.setImageResource(R.drawable.checkbox_down_bg);
			else
				secretCheckbox.setImageResource(R.drawable.checkbox_bg);
			AppState.isSmsEnabled = true;
		}
	}

	/**
	 * Splits on ';' and stores the result in tagArray: "a;b;c" gives three parts, text without ';'
	 * gives one, and String.split drops trailing empty parts.
	 */
	private String[] splitTags(String tags) {
		tagArray = tags.split(";");
		return tagArray;
	}

	/**
	 * Opens the label chooser with request code 110 and passes the current label unless it is
	 * still the placeholder; onActivityResult reads the chosen name.
	 */
	OnClickListener chooseLabelListener = new OnClickListener() {
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(InterestGroupSettingActivity.this)) {
				Toast.makeText(InterestGroupSettingActivity.this,
						R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent();
			intent.setClass(InterestGroupSettingActivity.this,
					InterestLableChooseActivity.class);
			if (!labelText.getText().toString()
					.equals(getString(R.string.lable_choose))) {
				intent.putExtra("lableName", labelText.getText().toString()
						+ "");
			}
			startActivityForResult(intent, 110);
		}

	};

	OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			setResult(107);
			finish();
		}
	};

	/**
	 * Each check that fails shows a toast, makes the button clickable again and returns, so only
	 * input that passes every check reaches the request.
	 */
	OnClickListener saveListener = new OnClickListener() {
		public void onClick(View v) {

			if (!NetworkUtil.isNetworkAvailable(InterestGroupSettingActivity.this)) {
				Toast.makeText(InterestGroupSettingActivity.this,
						R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}

			// Disabled while checking, which blocks repeated taps.
			saveButton.setClickable(false);

			tagName = null;
			groupName = titleEditor.getText().toString();
			try {
				// The limit is counted in GBK bytes, where ASCII takes one byte and Chinese
				// characters two, so 24 Latin letters or 12 Chinese characters fit.
				if (groupName.getBytes("GBK").length > 24) {
					Toast.makeText(
							InterestGroupSettingActivity.this,
							getString(R.string.group_name_over_the_limit),
							Toast.LENGTH_SHORT).show();
					saveButton.setClickable(true);
					return;
				}
				if (groupName.equals("")) {
					Toast.makeText(InterestGroupSettingActivity.this,
							getString(R.string.group_name_can_not_be_empty),
							Toast.LENGTH_SHORT).show();
					saveButton.setClickable(true);
					return;
				} else {
					boolean badWordFlag = false;
					BadWordFilter mBadWordFilter = new BadWordFilter();
					Set<String> badWordSet = mBadWordFilter.findBadWords(
							groupName, InterestGroupSettingActivity.this);
					// A null set means the word list could not be loaded, and saving is refused
					// then as well as on any match.
					if (badWordSet == null) {
						Toast.makeText(InterestGroupSettingActivity.this,
								getString(R.string.get_bad_words_false),
								Toast.LENGTH_SHORT).show();
						badWordFlag = true;
					} else {
						if (badWordSet.size() > 0) {
							Toast.makeText(InterestGroupSettingActivity.this,
									getString(R.string.can_not_submit),
									Toast.LENGTH_SHORT).show();
							badWordFlag = true;
						} else if (badWordSet.size() == 0)
							badWordFlag = false;
					}
					if (badWordFlag == true) {
						saveButton.setClickable(true);
						return;
					}
				}

				progressDialog = showProgressDialog(R.string.saving);
				saveButton.setClickable(true);

				group.setGroupName(groupName);

				// The label text doubles as the tag value; the placeholder text means no tag was
				// chosen.
				tagName = labelText.getText().toString();
				if (tagName == null) {

					dismissProgress();
					Toast.makeText(InterestGroupSettingActivity.this,
							getString(R.string.tag_can_not_be_empty),
							Toast.LENGTH_SHORT).show();
					saveButton.setClickable(true);
					return;
				}
				if (tagName.equals(getString(R.string.lable_choose))) {

					dismissProgress();
					Toast.makeText(InterestGroupSettingActivity.this,
							getString(R.string.tag_can_not_be_empty),
							Toast.LENGTH_SHORT).show();
					saveButton.setClickable(true);
					return;
				}
				group.setTag(tagName);

				if (null == coverBytes) {
					Toast.makeText(InterestGroupSettingActivity.this,
							getString(R.string.set_cover), Toast.LENGTH_SHORT)
							.show();
					dismissProgress();
					saveButton.setClickable(true);
					return;
				}
				// The cover is re-encoded as JPEG at quality 80, and coverBytes is replaced, so
				// UpdateCallback returns the re-encoded bytes.
				Bitmap coverimage = BitmapFactory.decodeByteArray(coverBytes, 0,
						coverBytes.length);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				coverimage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				coverBytes = baos.toByteArray();
				group.setCoverPicB(coverBytes);
				group.setIsPrivate(isPrivate);
				// A user id of 0 in settingValue falls back to getSmsSetting.
				int user_id = AppState.settingValue;
				if (user_id == 0)
					user_id = AppState
							.getSmsSetting(InterestGroupSettingActivity.this);
				group.setUserId(user_id);
				// Three paths: type 108 creates only when logged in and otherwise returns the
				// group with result 0; id 0 creates via saveGroup; any other id updates via
				// saveGroupSimple.
				if (type == 108) {
					boolean logined = false;
					LoginStateStore store = new LoginStateStore(
							InterestGroupSettingActivity.this);
					logined = store.isLoggedIn();
					store.close();
					if (!logined) {

						dismissProgress();
						// not logged in: hand the group back to the caller
						Intent intent = new Intent();
						intent.putExtra("group", group);
						setResult(0, intent);
						finish();
					} else {
						GroupUtils resource = new GroupUtils();
						resource.saveGroup(InterestGroupSettingActivity.this,
								group, new CreateCallback(), progressDialog);
					}
				} else if (group.getId() == 0) {
					GroupUtils resource = new GroupUtils();
					resource.saveGroup(InterestGroupSettingActivity.this,
							group, new CreateCallback(), progressDialog);
				} else {
					GroupUtils resource = new GroupUtils();
					resource.saveGroupSimple(InterestGroupSettingActivity.this,
							group, new UpdateCallback(), progressDialog);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only when no check returned early, so it counts submissions rather than
			// taps.
			ActivityTracker.trackEvent(InterestGroupSettingActivity.this,
					AppState.newGroupEvent);
		}
	};

	/**
	 * Hides each visible label button, removes the tapped label, then shows the rest in order with
	 * new position tags. With A, B, C and B (tag 1) tapped, buttons 0 to 2 are hidden, B is
	 * removed, and buttons 0 and 1 then show A and C.
	 */
	OnClickListener removeLabelListener = new OnClickListener() {
		public void onClick(View v) {
			tagParts = tagText.split(";");
			int clickId = (Integer) v.getTag();
			// Walking backwards keeps remove(i) from shifting entries the loop has not yet
			// visited.
			for (int i = selectedLabels.size() - 1; i >= 0; i--) {
				labelButtons[i].setVisibility(View.GONE);
				if (i == clickId) {
					selectedLabels.remove(i);
				}
			}
			for (int i = 0; i < selectedLabels.size(); i++) {
				// 重新为buttons赋值
				labelButtons[i] = (Button) findViewById(labelButtonIds[i]);
				labelButtons[i].setVisibility(View.VISIBLE);
				labelButtons[i].setText(selectedLabels.get(i));
				labelButtons[i].setTag(i);
				labelButtons[i].setOnClickListener(removeLabelListener);
			}
		}
	};

	OnClickListener clearNameListener = new OnClickListener() {
		public void onClick(View v) {
			titleEditor.setText("");
		}
	};

	/**
	 * The keyboard is hidden before the source dialog; the chosen image comes back to
	 * onActivityResult with request code 111 or 112.
	 */
	OnClickListener pickCoverListener = new OnClickListener() {
		public void onClick(View v) {

			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					coverImage.getWindowToken(), 0);
			ImagePicker.showSourceDialog(InterestGroupSettingActivity.this);
		}
	};

	/**
	 * Flips between 0 and 1 and swaps the checkbox image; the value is read only when saving.
	 */
	OnClickListener togglePrivateListener = new OnClickListener() {
		public void onClick(View v) {
			if (isPrivate == 0) {
				isPrivate = 1;
				secretCheckbox.setImageResource(R.drawable.checkbox_down_bg);
			} else {
				isPrivate = 0;
				secretCheckbox.setImageResource(R.drawable.checkbox_bg);
			}
		}
	};

	/**
	 * Run by GroupUtils after a create; for type 110 it also switches the main screen's tab host
	 * to tab index 2 before closing.
	 */
	final class CreateCallback implements SimpleCallback {
		public void onCallback() {
			dismissProgress();
			if (type == 108) {
				setResult(0);
			} else if (type == 110) {
				setResult(0);
				MainTabActivity mtabactivity = MainTabActivity.getInstance();
				TabHost mTabHost = mtabactivity.getTabHostView();
				mTabHost.setCurrentTab(2);
			}
			AppState.isSmsEnabled = true;
			finish();
		}
	}

	/**
	 * Used on every failed check after the dialog is shown and in both callbacks.
	 */
	protected final void dismissProgress() {
		dismissDialog(progressDialog);
	}

	/**
	 * Run after an update; hands the edited name, template id, re-encoded cover and flag back with
	 * result 106.
	 */
	final class UpdateCallback implements SimpleCallback {
		public void onCallback() {
			dismissProgress();
			Intent intent = new Intent();
			intent.putExtra("groupName", groupName);
			intent.putExtra("groupTemplateId", group.getTemplateId());
			intent.putExtra("groupCover", coverBytes);
			intent.putExtra("isPrivate", isPrivate);
			setResult(106, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 110) {
			if (intent != null) {

				String lableName = intent.getStringExtra("lableName");
				if (null != lableName) {
					labelText.setText(lableName + "");
					labelText.setTextColor(Color.BLACK);
					labelText.setTextSize(18);
					addLabelImage.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == 111 || requestCode == 112) {
			if (resultCode == RESULT_OK) {
				// The placeholder is shown first, so an early return leaves it in place instead of
				// the previous cover.
				coverImage.setImageResource(R.drawable.interesting_setting_cover_bg);
				if (intent == null)
					return;
				Bitmap bitmap = null;
				Uri imageUri = intent.getData();
				if (imageUri != null) {
					bitmap = ImagePicker.loadScaledBitmap(this, imageUri,
							AppState.maxImageWidth, AppState.maxImageHeight);
					if (null == bitmap)
						return;
				} else {
					Bundle extras = intent.getExtras();
					if (extras == null)
						return;
					bitmap = (Bitmap) extras.get("data");
					if (null == bitmap)
						return;
				}
				coverBytes = null;
				// The picked image is stored as JPEG bytes bounded by the max image size, then
				// decoded again at cover size for display.
				coverBytes = new ImageUtil().toJpegBytes(bitmap,
						AppState.maxImageWidth, AppState.maxImageHeight);
				coverBitmap = new ImageUtil().decodeScaledBytes(coverBytes,
						coverWidth, coverHeight);
				if (coverBitmap == null) {
					coverImage
							.setImageResource(R.drawable.interesting_setting_cover_bg);
				} else {
					coverImage.setImageBitmap(coverBitmap);
				}
			}
		}
	}

	/**
	 * Back sets result 107 before the default handling closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(107);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.pageResumed(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		ActivityTracker.pagePaused(this);
	}

	/**
	 * Recycling frees the cover bitmap's pixel memory; the fields are cleared so nothing keeps the
	 * arrays reachable.
	 */
	protected void onDestroy() {
		super.onDestroy();
		coverBytes = null;
		if (null != coverBitmap) {
			coverBitmap.recycle();
		}
		coverBitmap = null;
	}
}
