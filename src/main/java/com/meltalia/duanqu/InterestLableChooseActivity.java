/*
 * Lets the user pick one interest label from a server-supplied list, or from built-in defaults, or
 * type a custom one, and hands the choice back to the calling activity. onCreate reads any preset
 * "lableName", wires the listeners and starts a background fetch whose onPostExecute builds the
 * LableItem list and LableAdapter and preselects the preset. The field selectedLable is the shared
 * state: a list click sets it and empties the editor, while touching the editor empties it and
 * asks the adapter to drop the highlight. Saving returns the list choice directly, or else
 * validates the typed text before returning it.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.google.gson.JsonParseException;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnGroupLableInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.JsonLableContent;
import com.meltalia.duanqu.util.BadWordFilter;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class InterestLableChooseActivity extends AbstractTemplateActivity {

	Button leftButton;

	Button rightButton;

	TextView titleView;

	EditText lableEditor;
	ListView chooseLableList;

	LinearLayout addLableLayout;
	LinearLayout chooseLableLayout;

	FrameLayout contentFrame;

	RelativeLayout loadingProgress;

	/**
	 * Current list choice; an empty string means nothing is picked, so saving falls back to the
	 * editor text.
	 */
	String selectedLable = "";

	/**
	 * Fallback names shown when the request yields null: no response, unparsable JSON, a
	 * non-success code or an empty list.
	 */
	String[] defaultLables = { "脱口秀", "声音", "艺术", "骑行生活", "户外", "单车", "健身",
			"运动", "体育", "健身", "球类" };

	/**
	 * Assigned only in onPostExecute, together with adapter; the list and editor listeners read
	 * both.
	 */
	List<LableItem> lables = null;

	LableAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.interest_lable_choose);

		Intent intent = getIntent();

		// A caller may pass its current label so it is shown as preselected.
		if (intent.hasExtra("lableName"))
			selectedLable = intent.getStringExtra("lableName");

		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setText(R.string.save);
		rightButton.setOnClickListener(saveClickListener);

		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(cancelClickListener);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.title_lable_choose);

		loadingProgress = (RelativeLayout) findViewById(R.id.loading_progress);

		contentFrame = (FrameLayout) findViewById(R.id.content_relative);

		addLableLayout = (LinearLayout) findViewById(R.id.add_lable_linear);
		chooseLableLayout = (LinearLayout) findViewById(R.id.choose_lable_layout);

		lableEditor = (EditText) findViewById(R.id.add_lable_editer);

		chooseLableList = (ListView) findViewById(R.id.choose_lable_list);

		chooseLableList.setCacheColorHint(0);

		// Marks the row checked, moves the adapter highlight and records the name; the editor is
		// emptied so saving uses the list choice rather than stale typed text.
		chooseLableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				lables.get(position).setChecked(true);
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();
				selectedLable = lables.get(position).getName();

				lableEditor.setText("");
			}

		});

		lableEditor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				for (int i = 0; i < lables.size(); i++) {
				}

				selectedLable = "";
				adapter.requestClear();
				adapter.notifyDataSetChanged();
			}

		});

		// Returning false lets the EditText still handle the touch (focus, cursor), while the
		// cleared selection makes saving read the editor instead.
		lableEditor.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motionEvent) {
				for (int i = 0; i < lables.size(); i++) {
				}

				selectedLable = "";
				adapter.requestClear();
				adapter.notifyDataSetChanged();
				return false;
			}

		});

		// Snapshot of the preset taken before any listener can change selectedLable, so
		// onPostExecute matches against what the caller passed.
		final String choosedLable = selectedLable;

		// With no network no request runs, so onPostExecute never hides the loading view or builds
		// the list.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			AsyncTask<Object, Integer, List<JsonLableContent>> asyncTask = new AsyncTask<Object, Integer, List<JsonLableContent>>() {

				// Runs off the UI thread and calls the "getCreateGroupTags" operation of the group
				// service; every failure path collapses to null so onPostExecute has a single
				// fallback case.
				@Override
				protected List<JsonLableContent> doInBackground(
						Object... params) {

					String serviceUrl = ServiceLocator.getServiceUrl("groupService");
					// The identity part is userId and deviceInfo joined by "|", e.g. 42 and "dev"
					// give "42|dev".
					String requestXml = new RequestInfo().getRequestXml(
							AppState.userAccount, AppState.userId + "|"
									+ AppState.deviceInfo, serviceUrl,
							"getCreateGroupTags", "group");
					String response = RequestExecutor.execute(
							InterestLableChooseActivity.this, serviceUrl,
							requestXml);
					ReturnGroupLableInfo groupLableInfo;
					if (response == null) {
						groupLableInfo = null;
					} else {
						try {
							groupLableInfo = GsonFactory.getGson().fromJson(
									response.trim(), ReturnGroupLableInfo.class);
						} catch (JsonParseException e) {
							groupLableInfo = null;
						}
					}
					if (groupLableInfo != null
							&& groupLableInfo.getResult() == ResultCode.SUCCESS
									.getCode()) {
						if (groupLableInfo.getList() != null
								&& groupLableInfo.getList().size() > 0) {
							return groupLableInfo.getList();
						} else {
							return null;
						}
					} else {
						return null;
					}
				}

				@Override
				protected void onPostExecute(List<JsonLableContent> result) {

					// Runs on the UI thread, so it may touch the views and fields directly.
					lables = new ArrayList<LableItem>();

					if (result != null) {

						for (int i = 0; i < result.size(); i++) {
							LableItem l = new LableItem();
							l.setName(result.get(i).getTagName());
							l.setChecked(false);
							lables.add(l);
						}
					} else {
						for (int i = 0; i < defaultLables.length; i++) {
							LableItem l = new LableItem();
							l.setName(defaultLables[i]);
							l.setChecked(false);
							lables.add(l);
						}
					}

					adapter = new LableAdapter(lables);

					chooseLableList.setAdapter(adapter);

					// Exact-name match, first hit wins. If nothing matches, the preset is shown as
					// editor text while selectedLable keeps it, so saving unchanged returns it
					// without validation.
					if (choosedLable != null && !choosedLable.equals("")) {
						boolean hasChecked = false;
						for (int i = 0; i < lables.size(); i++) {
							if (lables.get(i).getName().equals(choosedLable)) {

								lables.get(i).setChecked(true);
								adapter.setSelectedPosition(i);
								adapter.notifyDataSetInvalidated();
								selectedLable = lables.get(i).getName();
								hasChecked = true;
								break;

							}

						}
						// Not in the list: show the preset lable as custom text
						if (!hasChecked)
							lableEditor.setText(selectedLable);
					}
					// The spinner is hidden only after the adapter is attached, so content never
					// appears empty.
					loadingProgress.setVisibility(View.GONE);

					contentFrame.setVisibility(View.VISIBLE);

					super.onPostExecute(result);
				}

			};
			asyncTask.execute();
		}
	}

	View.OnClickListener saveClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			String lable = null;

			// No list choice: the typed text is the candidate.
			if (selectedLable.equals("")) {
				// Nothing chosen and nothing typed closes the screen without setting a result.
				if (lableEditor.getText().toString().equals("")) {
					finish();
					return;
				}
				String name = lableEditor.getText().toString();
				// flag stays true (reject) unless the length and character checks pass and the
				// bad-word lookup returns an empty set; a null set means the lookup itself failed
				// and gets its own message.
				boolean flag = true;
				if (validateLable(name)) {

					Set<String> s = BadWordFilter.findBadWords(name,
							InterestLableChooseActivity.this);
					if (s == null) {
						Toast.makeText(
								InterestLableChooseActivity.this,
								InterestLableChooseActivity.this
										.getString(R.string.get_bad_words_false),
								Toast.LENGTH_SHORT).show();

					} else if (s.size() > 0) {
						Toast.makeText(
								InterestLableChooseActivity.this,
								InterestLableChooseActivity.this
										.getString(R.string.can_not_submit),
								Toast.LENGTH_SHORT).show();

					} else if (s.size() == 0) {
						flag = false;
					}
				}
				if (flag)
					return;
				else {
					lable = name;
				}

			} else {
				lable = selectedLable;
			}

			if (lable == null) {
				finish();
			} else {
				Intent data = new Intent();

				data.putExtra("lableName", lable);

				// The caller receives result code 0 with the label under "lableName", the same key
				// read in onCreate.
				setResult(0, data);

				finish();
			}
		}

	};

	View.OnClickListener cancelClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}

	};

	/**
	 * Limit in GBK bytes: a Chinese character takes 2, an ASCII character 1, so 8 Chinese
	 * characters (16 bytes) pass and 9 (18 bytes) fail.
	 */
	private static final int MAX_LENGTH = 16;

	private boolean validateLable(String name) {
		boolean flag = false;
		try {
			if (name.getBytes("GBK").length > MAX_LENGTH) {
				Toast.makeText(this, getString(R.string.tag_too_long),
						Toast.LENGTH_SHORT).show();
				return flag;
			}

			// Character class of ASCII and full-width punctuation that a label may not contain.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

			Pattern p = Pattern.compile(regEx);

			// Removing the listed characters and trimming shortens the string whenever it had one
			// of them or edge whitespace: "跑步!" becomes "跑步", length 2 < 3, so it is rejected; "
			// ab" is rejected too.
			if (p.matcher(name).replaceAll("").trim().length() < name.length()) {
				Toast.makeText(this, getString(R.string.can_not_add_special_keys),
						Toast.LENGTH_SHORT).show();
				return flag;
			}
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached when both checks pass, and also after either caught exception, which leaves the
		// name accepted.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the root layout's background drawable from its view before the activity goes
		// away.
		View view = chooseLableLayout;
		Drawable d = view.getBackground();
		if (d != null) d.setCallback(null);
		System.gc();
	}

	/**
	 * One row's data; checked marks the row whose highlight a pending clear request removes.
	 */
	final class LableItem {
		private String name;

		private boolean checked;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

	final class ItemViewHolder {
		RelativeLayout layout;
		TextView text;
		ImageView icon;
	}

	/**
	 * Highlights the row at selectedPosition (-1 for none); clearPending is a one-shot request
	 * consumed while drawing.
	 */
	public final class LableAdapter extends BaseAdapter {

		LayoutInflater inflater;

		View convertView;

		RelativeLayout itemLayout = null;
		TextView itemText = null;
		ImageView itemIcon = null;

		private int selectedPosition = -1;

		ItemViewHolder holder;

		List<LableItem> l = null;

		private boolean clearPending = false;

		public LableAdapter(List<LableItem> l) {
			super();
			this.l = l;
		}

		public int getCount() {
			return l.size();
		}

		public Object getItem(int position) {
			return l.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public void requestClear() {
			clearPending = true;
		}

		/**
		 * Inflates a new row on every call instead of reusing the view argument, so the holder
		 * branch builds the holder for each fresh row.
		 */
		public View getView(int position, View view, ViewGroup group) {

			inflater = (LayoutInflater) InterestLableChooseActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.interest_lable_choose_item, null, false);

			holder = (ItemViewHolder) convertView.getTag();

			if (holder == null) {
				holder = new ItemViewHolder();

				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.LinearLayoutButton);

				holder.text = (TextView) convertView
						.findViewById(R.id.TextViewButton);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.ImageViewButton);

				convertView.setTag(holder);
			}

			itemLayout = holder.layout;
			itemText = holder.text;
			itemIcon = holder.icon;

			// Highlight is set or removed on every call because each row's state is decided only
			// here.
			if (selectedPosition == position) {
				itemText.setSelected(true);
				itemText.setPressed(true);
				itemIcon.setVisibility(View.VISIBLE);
			} else {
				itemText.setSelected(false);
				itemText.setPressed(false);
				itemIcon.setVisibility(View.GONE);
			}

			// When a clear is pending, the first checked row drawn loses its highlight and checked
			// flag, selectedPosition resets to -1 and the request is consumed; e.g. row 2
			// selected, editor touched, redraw of row 2 clears it.
			if (l.get(position).isChecked() && clearPending) {
				itemText.setSelected(false);
				itemText.setPressed(false);
				itemIcon.setVisibility(View.GONE);
				clearPending = false;
				l.get(position).setChecked(false);
				selectedPosition = -1;
			}

			// Text color and name are applied last, after the highlight state is settled.
			itemText.setTextColor(Color.BLACK);
			itemText.setText(l.get(position).getName());

			return convertView;
		}

	}

}
