/*
 * Converts text one char at a time: a char that pinyin4j reads as Chinese contributes its first
 * reading, and any other char is copied lower-cased. The shared FORMAT is set once in the static
 * block; the two public methods differ only in whether each reading is cut to its first letter.
 */
package com.meltalia.duanqu.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lower-case toneless pinyin of Chinese text (through pinyin4j); other characters are kept,
 * lower-cased.
 */
public final class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as 'v', so 绿 gives "lv".
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * For example "张三" gives "zhangsan".
     */
    public static String toPinyin(String text) {
        return convert(text, false);
    }

    /**
     * For example "张三" gives "zs".
     */
    public static String toPinyinInitials(String text) {
        return convert(text, true);
    }

    private static String convert(String text, boolean initials) {
        StringBuilder sb = new StringBuilder();
        // A null text throws NullPointerException here.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // A char with several readings yields them all; only the first is used, whatever
                // the context.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            // When the exception was thrown, pinyin stays null and the char is copied lower-cased
            // like a non-Chinese one.
            if (pinyin != null && pinyin.length > 0) {
                // Initials keep one letter only, so "zhang" gives "z", not "zh".
                sb.append(initials ? pinyin[0].substring(0, 1) : pinyin[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
