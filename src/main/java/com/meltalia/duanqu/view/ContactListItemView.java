/*
 * One row of a contact picker, showing a contact's name and a checkbox whose drawable follows its
 * checked state, with the avatar hidden. bind stores the ContactInfo and fills in the name.
 * Callers reach the row's parts through getCheckBox, getContactInfo and getDivider.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.data.ContactInfo;

/**
 * 联系人列表的单项
 */
public class ContactListItemView extends LinearLayout {
	
	// 联系人信息
	private ContactInfo contactInfo;
	// 头像
	private ImageView avatarView;
	// 姓名
	private TextView nameView;
	// 勾选框
	private CheckBox checkBox;
	// 分隔条
	private LinearLayout divider;
	/**
	 * 勾选状态改变时切换勾选框图标
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The drawable is swapped on every check change, so a state set from code changes the
			// icon too.
			if (isChecked) {
				checkBox.setButtonDrawable(R.drawable.checkbox_down_bg);
			} else {
				checkBox.setButtonDrawable(R.drawable.checkbox_bg);
			}//end if
		}
	};
	
	public ContactListItemView(Context context) {
		super(context);
		initView();
	}

	public ContactListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public LinearLayout getDivider(){
		return divider;
	}


	private void initView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_item_view, null);
		((ViewGroup)v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// 初始化头像
		avatarView = (ImageView)v.findViewById(R.id.avatarView);
		avatarView.setVisibility(View.GONE);
		// 初始化姓名
		nameView = (TextView)v.findViewById(R.id.nameView);
		// 初始化复选框
		checkBox = (CheckBox)v.findViewById(R.id.contactCheckBox);
		// The inflated root blocks focus for its descendants, so the box cannot take focus away
		// from the row even though it is focusable.
		checkBox.setClickable(true);
		checkBox.setEnabled(true);
		checkBox.setFocusable(true);
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		// The box starts with the unchecked icon, and the listener changes it only on later state
		// changes.
		checkBox.setButtonDrawable(R.drawable.checkbox_bg);
		divider = (LinearLayout)v.findViewById(R.id.divider);
		addView(v,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	
	/**
	 * info must not be null. A null or empty name falls back to the name_null string. The checkbox
	 * state is left as it is.
	 */
	public void bind(ContactInfo info) {
		this.contactInfo = info;
		//姓名为空时显示默认文字
		String name = info.getName();
		if(name == null || name.equals("")) {
			name = getContext().getString(R.string.name_null);
		}//end if
		nameView.setText(name);
		
	}
	
	public CheckBox getCheckBox() {
		return checkBox;
	}
	
	public ContactInfo getContactInfo() {
		return contactInfo;
	}
}
