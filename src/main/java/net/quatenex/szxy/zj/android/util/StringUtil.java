/*
 * Assorted string helpers: charset conversion delegated to a library StringUtils, truncation,
 * width counting, null filtering, a small img-tag convention for chat content, left padding and
 * phone-number classification. isPhoneNumber tries the three prefix patterns in turn, and each one
 * goes through isRegexMatch, which requires the whole string to match.
 */
package net.quatenex.szxy.zj.android.util;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.StringUtils;

public abstract class StringUtil {

	public static String newString(byte[] bytes, String charset) {
		return StringUtils.newString(bytes, charset);
	}

	public static byte[] getBytes(String str, String charset) {
		return StringUtils.getBytes(str, charset);
	}

	/**
	 * Keeps the first length chars and appends pointStrs, so ("abcdef", 4, "..") gives "abcd..".
	 * Strings already within length, and null, come back unchanged.
	 */
	public static String cutOut(String str, int length, String pointStrs) {
		if (str == null || str.length() <= length) {
			return str;
		}
		return str.substring(0, length) + pointStrs;
	}

	public static int getRealLength(String eleName) {
		int length = 0;
		for (int i = 0; i < eleName.length(); i++) {
			// Characters above 0xff count as two, so "ab中" measures 4.
			length += eleName.charAt(i) > 0xff ? 2 : 1;
		}
		return length;
	}

	public static boolean equals(String str1, String str2) {
		return org.apache.commons.lang.StringUtils.equals(str1, str2);
	}

	public static String filterNull(String str) {
		// The literal text "null" is treated the same as a null reference.
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	public static boolean isContainsImgTag(String sendContent) {
		// Empty content counts as containing a tag, so filterImgTag also replaces it with the
		// fixed placeholder.
		if (Validators.isEmpty(sendContent)) {
			return true;
		}

		// The prefix is exactly what getImgTag produces, so only tags in that single-quote form
		// are detected.
		return sendContent.contains("<img src='");
	}

	public static String filterImgTag(String sendContent) {
		if (isContainsImgTag(sendContent)) {
			return "表情";
		}

		return sendContent;
	}

	public static String getImgTag(String imgUrl) {
		return "<img src='" + imgUrl + "'>";
	}


	/**
	 * 左边填充单个字符串
	 * 
	 * @param source
	 *            字符串内容
	 * @param str
	 *            需要填充的字符串
	 * @param length
	 *            长度
	 * @return
	 */
	public static String addStringLeft(String source, String str, int length) {
		StringBuilder newStr = new StringBuilder(source);
		// Whole copies of str are inserted, so a multi-character str can overshoot: ("7", "ab", 4)
		// gives "ab7" and then "abab7", which has length 5.
		while (newStr.length() < length) {
			newStr.insert(0, str);
		}
		return newStr.toString();
	}

	/**
	 * <pre>
	 * 判断是否是手机
	 * </pre>
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		return isChinaMobile(phoneNumber) || isChinaUnicom(phoneNumber) || isChinaTelecom(phoneNumber);
	}

	/**
	 * Matches 11-digit numbers that start with 1 followed by a listed pair such as 38, then eight
	 * digits; it also matches 1705 plus seven digits and 0001 plus eight digits.
	 */
	private static final String REGEX_CHINA_MOBILE = "(1(3[4-9]|5[012789]|7[8]|4[7]|8[23478])\\d{8})|(1705\\d{7})" + // 虚拟运营商
	"|(0001\\d{8})"; // 测试用号码

	/**
	 * <pre>
	 * 判断是否是中国移动	
	 * </pre>
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isChinaMobile(String phoneNumber) {
		return isRegexMatch(phoneNumber, REGEX_CHINA_MOBILE);
	}

	private static final String REGEX_CHINA_UNICOM = "(1(3[0-2]|5[56]|7[6]|8[56])\\d{8})|(0002\\d{8})" + // 测试用号码
	"|(1709\\d{7})";

	/**
	 * <pre>
	 * 判断是不是中国联通
	 * </pre>
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isChinaUnicom(String phoneNumber) {
		return isRegexMatch(phoneNumber, REGEX_CHINA_UNICOM);
	}

	/**
	 * The negative lookahead guards only the first alternative: a number of 10 to 12 digits
	 * starting with 0 qualifies unless it begins 00, 015 or 013.
	 */
	private static final String REGEX_CHINA_TELECOM = "(?!00|015|013)(0\\d{9,11})|(0003\\d{8})" + // 测试用号码
	"|(1(33|53|80|81|89|77|73)\\d{8})|(1700\\d{7})";

	/**
	 * <pre>
	 * 判断是否是中国电信
	 * </pre>
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isChinaTelecom(String phoneNumber) {
		return isRegexMatch(phoneNumber, REGEX_CHINA_TELECOM);
	}

	/**
	 * 验证
	 * 
	 * @param str
	 * @param regex
	 * @return 验证成功返回参数true，验证失败返回参数false
	 */
	public static boolean isRegexMatch(String str, String regex) {
		if (str != null) {
			// String.matches anchors the pattern to the whole input, so a valid number followed by
			// extra text fails.
			return str.matches(regex);
		}
		return false;
	}

}
