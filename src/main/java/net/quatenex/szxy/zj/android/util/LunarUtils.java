/*
 * Converts a Gregorian Calendar to the Chinese lunar year, month, leap flag and day once, in the
 * constructor, and formats them as Chinese text in toString.
 */
package net.quatenex.szxy.zj.android.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期
 */
public class LunarUtils {

	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	private static final String[] TENS = { "初", "十", "廿", "三" };

	private final int year;
	private final int month;
	private final boolean leapMonth;
	private final int day;

	public LunarUtils(Calendar calendar) {
		ChineseCalendar chineseCalendar = new ChineseCalendar(calendar.getTime());
		// EXTENDED_YEAR从公元前2637年起算
		year = chineseCalendar.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
		// The ICU month field counts from 0. Adding 1 here is why toString indexes NUMBERS with
		// month - 1.
		month = chineseCalendar.get(ChineseCalendar.MONTH) + 1;
		leapMonth = chineseCalendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		day = chineseCalendar.get(ChineseCalendar.DAY_OF_MONTH);
	}

	/**
	 * 例如"2024年一月初一"、"2023年闰二月十五"、"2025年十二月廿九"
	 */
	@Override
	public String toString() {
		return year + "年" + (leapMonth ? "闰" : "") + NUMBERS[month - 1] + "月" + getDayString();
	}

	private String getDayString() {
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// Days 1–9 take 初, 11–19 take 十 and 21–29 take 廿 from day / 10, and day % 10 - 1 picks the
		// digit, so day 25 gives TENS[2] + NUMBERS[4], 廿五. Multiples of ten are returned above
		// because day % 10 - 1 would be -1 for them.
		return TENS[day / 10] + NUMBERS[day % 10 - 1];
	}
}
