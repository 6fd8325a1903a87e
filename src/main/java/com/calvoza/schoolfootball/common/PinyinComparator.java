/*
 * Builds a sort key for each name and compares the keys as plain strings. A character with a Hanyu
 * pinyin reading contributes its first reading, and any other character contributes its upper-case
 * form.
 */
package com.calvoza.schoolfootball.common;

import com.calvoza.schoolfootball.model.CUser;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Orders CUser by the upper-case pinyin of TName (other characters as they are, upper-cased), so
 * friends group under the same first letters FriendsAdapter shows.
 */
public class PinyinComparator implements Comparator<CUser> {

	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public PinyinComparator() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	@Override
	public int compare(CUser lhs, CUser rhs) {
		// A null TName makes getPinyin throw NullPointerException.
		return getPinyin(lhs.TName).compareTo(getPinyin(rhs.TName));
	}

	private String getPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = null;
			// Only chars above 128 are looked up, so ASCII letters and digits go straight to the
			// upper-case branch.
			if (c > 128) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// A missing or empty reading, or a format error, falls back to the char itself. Only
			// the first reading is used, so 张三 gives ZHANGSAN.
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
