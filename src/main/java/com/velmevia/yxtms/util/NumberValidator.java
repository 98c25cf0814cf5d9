package com.velmevia.yxtms.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberValidator {

	public static boolean isValidNumber(String amount) {
		// Accepts 0, or 1 to 6 digits without a leading zero, with an optional dot and up to two
		// decimals. "123456.78", "0.5" and "5." pass; "012" and "1234567" fail.
		return matchesRegex(amount, "^(([1-9]{1}[0-9]{0,5})|([0]{1}))(\\.(\\d){0,2})?$");
	}

	/**
	 * 方法名称：matchesRegex<br>
	 * 功能描述：用正则表达式匹配字符串<br>
	 * 使用示例：matchesRegex("110", "[0-9]+");<br>
	 *
	 * @param str 需要匹配的字符串
	 * @param k   正则式
	 * @return Match : true, not match : false
	 */
	private static boolean matchesRegex(String str, String k) {
		Pattern p = Pattern.compile(k);
		Matcher m = p.matcher(str);
		return m.matches();
	}

}
