/*
 * onCreate builds the list with a select-all header and starts ContactLoadTask, which runs
 * loadContacts off the main thread and passes the sorted contacts to onContactsLoaded. That method
 * interleaves letter headers into ContactAdapter.items. The full list and the search results both
 * read and write the one selectedKeys map, so a number chosen in either view stays chosen when the
 * other is shown. A contact's row shows checked when any of its numbers is in that map. The send
 * button sends one message per key in the map.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ContactInfo;
import com.meltalia.duanqu.index.IndexBarController;
import com.meltalia.duanqu.index.PinyinConverter;
import com.meltalia.duanqu.util.ContactComparator;
import com.meltalia.duanqu.util.SmsSender;
import com.meltalia.duanqu.view.AlphabetView;
import com.meltalia.duanqu.view.ContactListItemView;
import com.meltalia.duanqu.widget.Ruler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Invites friends by SMS: the phone's contacts sorted by pinyin under letter headers, with an index
 * bar, select-all and a search by name, pinyin or number. Every selected number gets the invitation
 * through SmsSender. The selection is kept by phone number and shared by both lists. The parts
 * SelectAllContactsListener, ContactLoadTask, NumberChoiceDoneListener, ContactTouchListener and
 * SearchResultTouchListener are top-level files of their own, so this class holds no anonymous
 * classes.
 */
public class InviteFriendsActivity extends AbstractTemplateActivity {

	/**
	 * Static, so getScreenWidth and getScreenHeight return the size taken in the latest onCreate,
	 * and 0 before any onCreate has run.
	 */
	private static int screenWidth;
	private static int screenHeight;

	ContactAdapter contactAdapter;
	CheckBox selectAllCheckBox;

	private ListView listView;
	private EditText searchInput;
	private ProgressDialog progressDialog;
	private PinyinConverter pinyinConverter;
	/**
	 * The sorted contacts without headers. It is replaced by onContactsLoaded and searched by
	 * SearchWatcher, so a search typed before the load finishes finds nothing.
	 */
	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	/** Selected phone numbers, each under itself. */
	final HashMap<String, String> selectedKeys = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_view);
		screenWidth = AppState.getScreenWidth(this);
		screenHeight = AppState.getScreenHeight(this);
		pinyinConverter = new PinyinConverter(this);

		((TextView) findViewById(R.id.title)).setText(R.string.invite_friends);
		ClickListener clickListener = new ClickListener();
		findViewById(R.id.leftBtn).setOnClickListener(clickListener);
		findViewById(R.id.rightBtn).setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.choose_contact_list);
		// Inflated with the list as parent but not attached, so that addHeaderView can attach it.
		View header = getLayoutInflater().inflate(R.layout.select_all_view, listView, false);
		selectAllCheckBox = (CheckBox) header.findViewById(R.id.numberCheckBox);
		selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_bg);
		selectAllCheckBox.setOnCheckedChangeListener(new SelectAllContactsListener(this));
		// Added before setAdapter, which older platform versions require.
		listView.addHeaderView(header);
		contactAdapter = new ContactAdapter();
		listView.setAdapter(contactAdapter);

		Ruler ruler = (Ruler) findViewById(R.id.choose_ruler);
		ruler.setOnLetterSelectedListener(new IndexBarController(contactAdapter, listView, this).letterListener);

		searchInput = (EditText) findViewById(R.id.name_editer);
		searchInput.addTextChangedListener(new SearchWatcher());

		progressDialog = showProgressDialog(R.string.contact_reading);
		new ContactLoadTask(this).execute();
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/** Reads every contact with a phone number, sorted by ContactComparator. */
	final Object loadContacts() {
		// Keyed by contact id, so the several phone rows of one contact merge into one entry, kept
		// in the order the cursor first meets them. For example, rows (7, Li, 111) and (7, Li,
		// 222) give one ContactInfo with numbers 111 and 222, and pinyin is computed once.
		LinkedHashMap<String, ContactInfo> byId = new LinkedHashMap<String, ContactInfo>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor leaves the map empty, and the resulting empty list makes onContactsLoaded
		// show the contact_is_null message.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				ContactInfo info = byId.get(id);
				if (info == null) {
					info = new ContactInfo();
					info.setName(cursor.getString(1));
					String[] pinyin = pinyinConverter.getPinyin(info.getName());
					info.setNamePy(pinyin[0]);
					info.setFirstCharPy(pinyin[1]);
					byId.put(id, info);
				}
				// Every row adds its number, so each contact has at least one, which selectAll
				// relies on when it takes element 0.
				info.getPhoneNumbers().add(cursor.getString(2));
			}
			cursor.close();
		}
		List<ContactInfo> list = new ArrayList<ContactInfo>(byId.values());
		Collections.sort(list, new ContactComparator());
		return list;
	}

	/** Puts the contacts under their letter headers ('#' last, as sorted). */
	static void onContactsLoaded(InviteFriendsActivity activity, List contacts) {
		activity.contacts = contacts;
		List<Object> items = new ArrayList<Object>();
		String lastLetter = null;
		for (Object contact : contacts) {
			String letter = letterOf((ContactInfo) contact);
			// A header is added whenever the letter differs from the previous contact's, so
			// contacts with letters A, A, B give items A, c1, c2, B, c3.
			if (!letter.equals(lastLetter)) {
				items.add(letter);
				lastLetter = letter;
			}
			items.add(contact);
		}
		activity.contactAdapter.items = items;
		activity.contactAdapter.notifyDataSetChanged();
		activity.dismissDialog(activity.progressDialog);
		if (contacts.isEmpty()) {
			Toast.makeText(activity, R.string.contact_is_null, Toast.LENGTH_SHORT).show();
		}
	}

	static String letterOf(ContactInfo info) {
		char first = info.getNamePy().charAt(0);
		// Only a lowercase a to z start becomes a letter: namePy "zhang" gives "Z", while "3d" or
		// an uppercase start gives "#".
		return first >= 'a' && first <= 'z' ? String.valueOf(Character.toUpperCase(first)) : "#";
	}

	final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.leftBtn) {
				finish();
			} else if (selectedKeys.isEmpty()) {
				Toast.makeText(InviteFriendsActivity.this, R.string.not_choose_friends, Toast.LENGTH_SHORT).show();
			} else {
				SmsSender sender = new SmsSender(InviteFriendsActivity.this);
				// Each selected number gets the same invitation text through its own sendSms call,
				// and the screen closes after the success message.
				for (String number : selectedKeys.keySet()) {
					sender.sendSms(number, getString(R.string.invite_content));
				}
				Toast.makeText(InviteFriendsActivity.this, R.string.invite_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/** Shows the search results while the search field holds text, all contacts otherwise. */
	final class SearchWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed and lowercased, so " Zh " searches for "zh". An empty key restores the full
			// adapter, whose rows rebind from selectedKeys and so show choices made in the
			// results.
			String key = s.toString().trim().toLowerCase();
			if (key.equals("")) {
				listView.setAdapter(contactAdapter);
				return;
			}
			SearchResultAdapter results = new SearchResultAdapter();
			for (ContactInfo contact : contacts) {
				// The name is matched anywhere, but the pinyin fields only at their start: "zh"
				// matches namePy "zhangsan" but not "lizhang". A name match lists every number of
				// the contact; otherwise only the numbers that contain the key are listed.
				boolean nameMatches = contact.getName() != null && contact.getName().toLowerCase().contains(key)
						|| contact.getNamePy().startsWith(key) || contact.getFirstCharPy().startsWith(key);
				for (String number : contact.getPhoneNumbers()) {
					if (nameMatches || number.contains(key)) {
						// Each result row is a new ContactInfo whose name joins the name and the
						// number. The number is stored at the same index in numbers, so getView
						// can pair the two.
						ContactInfo row = new ContactInfo();
						row.setName(contact.getName() + " " + number);
						results.rows.add(row);
						results.numbers.add(number);
					}
				}
			}
			listView.setAdapter(results);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/** Letter headers (String) and contacts (ContactInfo) in one list. */
	public final class ContactAdapter extends BaseAdapter {
		List<Object> items = new ArrayList<Object>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 0 for headers and 1 for contacts, matching getViewTypeCount, so the ListView
			// hands each position a recycled view of the same kind.
			return items.get(position) instanceof String ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = items.get(position);
			if (item instanceof String) {
				if (convertView instanceof AlphabetView) {
					((AlphabetView) convertView).setLetter((String) item);
					return convertView;
				}
				return new AlphabetView(InviteFriendsActivity.this, (String) item);
			}
			ContactInfo info = (ContactInfo) item;
			ContactListItemView view = convertView instanceof ContactListItemView
					? (ContactListItemView) convertView : new ContactListItemView(InviteFriendsActivity.this);
			view.bind(info);
			CheckBox checkBox = view.getCheckBox();
			checkBox.setChecked(isSelected(info));
			// A new listener is made on each bind so it carries this row's contact, box and
			// position. It is also set on the box, because a touch the listener consumes never
			// reaches the box's own toggling, leaving onItemTouch alone to decide the state.
			View.OnTouchListener touchListener = new ContactTouchListener(this, info, checkBox, position);
			view.setOnTouchListener(touchListener);
			checkBox.setOnTouchListener(touchListener);
			return view;
		}

		boolean isSelected(ContactInfo info) {
			for (String number : info.getPhoneNumbers()) {
				if (selectedKeys.containsKey(number)) {
					return true;
				}
			}
			return false;
		}

		/** Selects the first number of every contact that has none selected. */
		void selectAll() {
			for (ContactInfo info : contacts) {
				if (!isSelected(info)) {
					// Contacts that already have any number chosen keep their choice, and the rest
					// get their first number.
					String number = info.getPhoneNumbers().get(0);
					selectedKeys.put(number, number);
				}
			}
		}

		void clearSelection() {
			selectedKeys.clear();
		}

		/**
		 * A touch toggles a contact with one number; with several, the numbers to invite are
		 * chosen in a dialog.
		 */
		boolean onItemTouch(MotionEvent event, ContactInfo info, CheckBox checkBox, int position) {
			// Only ACTION_DOWN acts, so one gesture toggles once. Returning true for every event
			// lets the row and box consume the whole gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				List<String> numbers = info.getPhoneNumbers();
				if (numbers.size() == 1) {
					String number = numbers.get(0);
					if (selectedKeys.containsKey(number)) {
						selectedKeys.remove(number);
					} else {
						selectedKeys.put(number, number);
					}
					checkBox.setChecked(isSelected(info));
				} else {
					// Prefilled from selectedKeys, so the dialog opens with the numbers already
					// chosen ticked.
					boolean[] checked = new boolean[numbers.size()];
					for (int i = 0; i < checked.length; i++) {
						checked[i] = selectedKeys.containsKey(numbers.get(i));
					}
					new AlertDialog.Builder(InviteFriendsActivity.this)
							.setTitle(R.string.select_number_title)
							.setMultiChoiceItems(numbers.toArray(new String[numbers.size()]), checked,
									new NumberChoiceListener(info, checkBox))
							.setPositiveButton(R.string.sure, new NumberChoiceDoneListener(this))
							.show();
				}
			}
			return true;
		}

		final class NumberChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
			private final ContactInfo info;
			private final CheckBox checkBox;

			NumberChoiceListener(ContactInfo info, CheckBox checkBox) {
				this.info = info;
				this.checkBox = checkBox;
			}

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// which indexes the same numbers list the dialog was built from. The map changes
				// on each click, before the positive button is pressed.
				String number = info.getPhoneNumbers().get(which);
				if (isChecked) {
					selectedKeys.put(number, number);
				} else {
					selectedKeys.remove(number);
				}
				checkBox.setChecked(isSelected(info));
			}
		}
	}

	/** One row per matching number; the selection is the activity's. */
	final class SearchResultAdapter extends BaseAdapter {
		/**
		 * The activity's own map, so choices made in the results remain when the full list is
		 * shown again.
		 */
		final HashMap<String, String> selectedKeys = InviteFriendsActivity.this.selectedKeys;
		final List<ContactInfo> rows = new ArrayList<ContactInfo>();
		final List<String> numbers = new ArrayList<String>();

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactListItemView view = convertView instanceof ContactListItemView
					? (ContactListItemView) convertView : new ContactListItemView(InviteFriendsActivity.this);
			view.bind(rows.get(position));
			String number = numbers.get(position);
			CheckBox checkBox = view.getCheckBox();
			// Checked by this row's single number, whereas the full list checks a contact if any
			// of its numbers is selected.
			checkBox.setChecked(selectedKeys.containsKey(number));
			View.OnTouchListener touchListener = new SearchResultTouchListener(this, checkBox, number);
			view.setOnTouchListener(touchListener);
			checkBox.setOnTouchListener(touchListener);
			return view;
		}
	}
}
