/*
 * Turns a Chinese name into a pinyin string and a string of initials, giving polyphonic surnames
 * their surname reading. The constructor loads resource arrays of surnames and their readings into
 * lookup maps. getPinyin checks for a two-character compound surname first, then a one-character
 * surname, and passes the rest of the name to PinyinUtil. A '#' prefix marks any pinyin that does
 * not start with a lowercase letter a to z.
 */
package com.meltalia.duanqu.index;

import android.content.Context;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.util.PinyinUtil;

import java.util.HashMap;

/**
 * 这个类把中文姓名转成特定格式的拼音。
 * 
 */
public final class PinyinConverter {
	private Context context;
	
	private HashMap<String, String> surnameMap = null;
	private HashMap<String, String> compoundSurnameMap = null;
	private String surnames[], surnamePinyin[];
	private String compoundSurnames[], compoundSurnamePinyin[];

	public PinyinConverter(Context context) {
		this.context = context;
		
		surnameMap = new HashMap<String, String>();
		compoundSurnameMap = new HashMap<String, String>();

		// The two surname arrays are paired by index and must each hold at least 17 entries: fewer
		// throws ArrayIndexOutOfBoundsException, and entries past 17 are ignored.
		surnames = context.getResources().getStringArray(R.array.surname_polyphone);
		surnamePinyin = context.getResources().getStringArray(R.array.surname_polyphone_pinyin);
		surnameMap.put(surnames[0], surnamePinyin[0]);
		surnameMap.put(surnames[1], surnamePinyin[1]);
		surnameMap.put(surnames[2], surnamePinyin[2]);
		surnameMap.put(surnames[3], surnamePinyin[3]);
		surnameMap.put(surnames[4], surnamePinyin[4]);
		surnameMap.put(surnames[5], surnamePinyin[5]);
		surnameMap.put(surnames[6], surnamePinyin[6]);
		surnameMap.put(surnames[7], surnamePinyin[7]);
		surnameMap.put(surnames[8], surnamePinyin[8]);
		surnameMap.put(surnames[9], surnamePinyin[9]);
		surnameMap.put(surnames[10], surnamePinyin[10]);
		surnameMap.put(surnames[11], surnamePinyin[11]);
		surnameMap.put(surnames[12], surnamePinyin[12]);
		surnameMap.put(surnames[13], surnamePinyin[13]);
		surnameMap.put(surnames[14], surnamePinyin[14]);
		surnameMap.put(surnames[15], surnamePinyin[15]);
		surnameMap.put(surnames[16], surnamePinyin[16]);

		// Only the first two compound entries are loaded, and getPinyin also relies on index 0 to
		// choose the initials.
		compoundSurnames = context.getResources().getStringArray(R.array.compound_surname_polyphone);
		compoundSurnamePinyin = context.getResources().getStringArray(R.array.compound_surname_polyphone_pinyin);
		compoundSurnameMap.put(compoundSurnames[0], compoundSurnamePinyin[0]);
		compoundSurnameMap.put(compoundSurnames[1], compoundSurnamePinyin[1]);

	}

	/**
	 * 功能 ：根据中文获得汉字拼音和中文首字母，姓氏中的多音字按姓氏读音处理
	 * 参数说明 ：字符串（可以是空）
	 * 返回说明 ： 字符串string[2](string[0]:拼音，如果首字符不是小写字母就在前面添加"#")
	 *           (string[1]:中文首字母)
	 */
	public  String[] getPinyin(String chineseStr) {
		String[] str= new String[2];
		// Null or empty input returns "#" and empty initials without using the maps.
		if (chineseStr == null || chineseStr.length() == 0) {
			str[0] = "#";
			str[1] = "";
			return str;
		}
		try {
			String strPinyin="";
			String strInitials="";
			// Compound surnames are checked before single ones, so a two-character match takes
			// priority over a match on its first character alone.
			if (chineseStr.length() >= 2 && compoundSurnameMap.containsKey(chineseStr.substring(0, 2))) {
				String key = chineseStr.substring(0, 2);
				strPinyin += compoundSurnameMap.get(chineseStr.substring(0, 2));

				// The initials for the two compound surnames are fixed strings chosen by which
				// entry matched; they are not taken from the pinyin.
				if (compoundSurnames[0].equals(key)) {
					strInitials += "mq";
				} else {
					strInitials += "yc";
				}
				strInitials += PinyinUtil.toPinyinInitials(chineseStr.substring(2));
				strPinyin += PinyinUtil.toPinyin(chineseStr.substring(2));
			} else if (surnameMap.containsKey(chineseStr.substring(0, 1))) {
				String str1 = surnameMap.get(chineseStr.substring(0, 1));
				strPinyin += str1;
				strInitials += String.valueOf(str1.charAt(0));
				strInitials += PinyinUtil.toPinyinInitials(chineseStr.substring(1));
				strPinyin += PinyinUtil.toPinyin(chineseStr.substring(1));
			} else {
				strInitials += PinyinUtil.toPinyinInitials(chineseStr);
				strPinyin += PinyinUtil.toPinyin(chineseStr);
			}
			
			str[0]=strPinyin;
			// Example: pinyin starting with 'z' is kept as it is, while an empty result or one
			// starting with a digit, an uppercase letter or a symbol gets '#' in front, so '1ab'
			// becomes '#1ab'.
			if (strPinyin != null && strPinyin.length() > 0) {
				char c = strPinyin.charAt(0);
				if (!(c >= 'a' && c <= 'z')) {
					str[0]="#"+strPinyin;
				}
			}
			else {
				str[0]="#"+strPinyin;
			}
			str[1]=strInitials;
			if(str[1]==null) str[1]="";
			return str;
		} catch (Exception e) {
			// Any exception from the lookups or from PinyinUtil gives the same pair as empty
			// input: "#" and empty initials.
			str[0]="#";
			str[1]="";
			e.printStackTrace();
			return str;
		}
	}
}
