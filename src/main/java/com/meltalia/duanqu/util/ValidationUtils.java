/*
 * Checks email and phone strings with regular expressions and attaches email suffix suggestions to
 * an AutoCompleteTextView. The suggestion list starts from AppState.emailSuffixes and is rebuilt
 * on each text change.
 */
package com.meltalia.duanqu.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证工具
 */
public final class ValidationUtils {

	/**
	 * 
	 * 判断一个字符串是否为有效的电子邮箱
	 * 
	 * @param email
	 *            String
	 * @return boolean true：符合标准 false：不符合标准
	 */
	public static boolean isEmail(final String email) {
		// 电子邮箱格式规则
		String strPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";

		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}


	/**
	 * 
	 * 判断一个字符串是否为有效的电话号码
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isPhoneNumber(String str) {
		Pattern p1 = null, p2 = null;
		Matcher m1 = null, m2 = null;
		// Both patterns need 11 digits and differ only in grouping, with optional parentheses
		// around the first group and an optional dash or space after each group. For example,
		// 13812345678 and 138 1234 5678 match the first pattern, and 12-34567-8901 matches the
		// second.
		p1 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$"); //匹配xxx-xxxx-xxxx形式的号码
		p2 = Pattern.compile("^\\(?(\\d{2})\\)?[- ]?(\\d{5})[- ]?(\\d{4})$"); //匹配xx-xxxxx-xxxx形式的号码
		m1 = p1.matcher(str);
		m2 = p2.matcher(str);
		return m1.matches() || m2.matches();
	}

	/**
	 * 为邮箱添加自动补齐功能
	 * 
	 * @param editText
	 *            AutoCompleteTextView
	 * @param acceptAnyEmail
	 *            boolean
	 */
	public static void setupEmailAutoComplete(Context context, AutoCompleteTextView editText, boolean acceptAnyEmail) {
		/**
		 * 自动补全邮箱输入
		 */
		final List<String> items = new ArrayList<String>();
		// The dropdown starts with every suffix before any typing.
		for (int i = 0; i < AppState.emailSuffixes.length; i++) {
			items.add(AppState.emailSuffixes[i]);
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
			R.layout.dropdown_item_view,
			R.id.dropdown_item_text_view, items);
		editText.setAdapter(adapter);

		TextWatcher textWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Once the text holds '@', the part from the first '@' on filters the suffixes.
				// For "ann@q" the filter is "@q", and each suffix containing it is offered with
				// "ann" in front.
				if (s.toString().indexOf("@") != -1) {
					adapter.clear();
					int start1 = s.toString().indexOf("@");
					String str = s.toString().substring(start1);
					for (int i = 0; i < AppState.emailSuffixes.length; i++) {
						if (AppState.emailSuffixes[i].indexOf(str) != -1) {
							adapter.add(s.toString().substring(0, start1) + AppState.emailSuffixes[i]);
						}
					}
				}
				else if (acceptAnyEmail) {
					adapter.clear();
					for (int i = 0; i < AppState.emailSuffixes.length; i++) {
						adapter.add(s + AppState.emailSuffixes[i]);
					}
				}

			}
		};
		editText.addTextChangedListener(textWatcher);
	}
}
