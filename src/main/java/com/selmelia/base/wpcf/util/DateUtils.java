/*
 * Small date helpers. Adding minutes is delegated to Commons Lang, and the minute difference is
 * computed from epoch milliseconds.
 */
package com.selmelia.base.wpcf.util;

import java.util.Date;

public class DateUtils {

	public static Date addMinute(Date date, int minute) {
		return org.apache.commons.lang.time.DateUtils.addMinutes(date, minute);
	}

	/**
	 * 两个时间相差的分钟数（date1减date2）
	 */
	public static int compareHourAndMinute(Date date1, Date date2) {
		// Integer division truncates toward zero, so a gap of 90 seconds gives 1 and a gap of
		// minus 90 seconds gives -1.
		return (int) ((date1.getTime() - date2.getTime()) / 60000L);
	}
}
