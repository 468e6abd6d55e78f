/*
 * Formats and parses dates with SimpleDateFormat patterns in the default time zone and locale, and
 * leaves date arithmetic and minute truncation to Commons Lang. A new SimpleDateFormat is built on
 * every call, so no formatter state is shared between threads. A null date formats as null, and an
 * empty or unparsable string parses to null.
 */
package net.quatenex.szxy.zj.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。库中保存的时间：date2StringBySecond 为 yyyy-MM-dd HH:mm:ss，date2String 另带毫秒（同一秒内的消息也分先后），
 * 都由 string2DateTime 读回，按文本排序即按时间排序。
 */
public abstract class DateUtils {

	private static final String PATTERN_DAY = "yyyy-MM-dd";

	private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";

	private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

	private static final String PATTERN_MILLISECOND = "yyyy-MM-dd HH:mm:ss.SSS";

	public static String date2String(Date date) {
		return date2String(date, PATTERN_MILLISECOND);
	}

	/**
	 * date 为 null 时返回 null。
	 */
	public static String date2String(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// Every field is zero-padded to a fixed width, so sorting the text sorts by time, as long
		// as all values use the same pattern.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String date2StringBySecond(Date date) {
		return date2String(date, PATTERN_SECOND);
	}

	public static String date2StringByMinute(Date date) {
		return date2String(date, PATTERN_MINUTE);
	}

	public static String currentDate2StringByDay() {
		return date2String(new Date(), PATTERN_DAY);
	}

	/**
	 * yyyy-MM-dd；为空或格式不对时返回 null。
	 */
	public static Date string2Date(String str) {
		return string2Date(str, PATTERN_DAY);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss；为空或格式不对时返回 null。
	 */
	public static Date string2DateTime(String str) {
		return string2Date(str, PATTERN_SECOND);
	}

	private static Date string2Date(String str, String pattern) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			// parse() reads from the start and ignores trailing text, so string2DateTime on a
			// millisecond string drops the milliseconds instead of failing. Lenient parsing also
			// rolls out-of-range fields over, so month 13 moves into the next year.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			LogUtils.error("日期格式错误：" + str, e);
			return null;
		}
	}

	public static Date addMinute(Date date, int minutes) {
		// The Commons Lang helpers return a new Date and throw IllegalArgumentException when the
		// date is null; negative amounts subtract.
		return org.apache.commons.lang.time.DateUtils.addMinutes(date, minutes);
	}

	public static Date addDay(Date date, int days) {
		return org.apache.commons.lang.time.DateUtils.addDays(date, days);
	}

	public static Date addYear(Date date, int years) {
		return org.apache.commons.lang.time.DateUtils.addYears(date, years);
	}

	/**
	 * 比较到分钟（忽略秒和毫秒）：date1 早于 date2 返回负数，相同返回 0，晚于返回正数。
	 */
	public static int compareIgnoreSecond(Date date1, Date date2) {
		// Both dates are truncated to the minute first, so 10:15:59 and 10:15:00 compare as equal.
		// A null date throws IllegalArgumentException.
		return org.apache.commons.lang.time.DateUtils.truncate(date1, Calendar.MINUTE).compareTo(
				org.apache.commons.lang.time.DateUtils.truncate(date2, Calendar.MINUTE));
	}

}
