/*
 * Maps the first character of a name to an index letter. Latin letters pass through unchanged,
 * including lowercase ones. Next comes a short list of surnames with special readings. Any other
 * character is placed by its GB2312 code within the sorted range table.
 */
package net.quatenex.szxy.zj.android.util;

import java.io.UnsupportedEncodingException;

/**
 * 拼音首字母
 */
public abstract class SpellUtils {

	/**
	 * GB2312一级汉字按拼音排序，这是每个首字母第一个字的区位码，末项为一级汉字之后的位置
	 */
	private static final int[] LETTER_CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };

	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * 作姓氏时读音与常用读音首字母不同的字，字后为其首字母
	 */
	private static final String SURNAME_SPELLS = "单S解X仇Q查Z区O翟Z";

	/**
	 * 姓氏（名字第一个字）拼音的首字母（大写）；英文字母原样返回；名字为空或首字无法识别时返回"#"
	 */
	public static String getSurnameFirstSpell(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = name.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c);
		}
		int index = SURNAME_SPELLS.indexOf(c);
		// The table alternates a character and its letter, so only even indexes are characters. An
		// odd match is a letter and is ignored.
		if (index >= 0 && index % 2 == 0) {
			return String.valueOf(SURNAME_SPELLS.charAt(index + 1));
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Joins the two GB2312 bytes into one big-endian code. Masking with 0xff stops the
				// signed bytes from going negative.
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length(); i++) {
					// Entry i+1 is where the next letter's range starts, which is why the table
					// has one more entry than LETTERS. Codes outside every range, and single-byte
					// characters, fall through to #.
					if (code >= LETTER_CODES[i] && code < LETTER_CODES[i + 1]) {
						return String.valueOf(LETTERS.charAt(i));
					}
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			LogUtils.error(e);
		}
		return "#";
	}
}
