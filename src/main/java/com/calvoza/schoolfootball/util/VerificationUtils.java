package com.calvoza.schoolfootball.util;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Note the two isEmpty forms read differently, as their callers use them: the String form is
 * true when every text has content, the EditText form is true when some field is empty.
 */
public class VerificationUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 每个文本都有内容时返回true **/
	public static boolean isEmpty(String... texts) {
		for (String text : texts) {
			if (text == null || text.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	/** 有输入框为空时返回true **/
	public static boolean isEmpty(EditText... editTexts) {
		for (EditText editText : editTexts) {
			if (editText.getText().toString().trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/** 验证邮箱格式 **/
	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
