/*
 * Holds the label and count for one attendance summary row and cannot change once built. Both
 * values are strings and are never parsed or validated.
 */
package net.quatenex.szxy.zj.android.entity.kaoqin;

/**
 * 考勤统计的一项：说明和人数。人数是文字，直接显示。
 */
public class ClassScheduleDetail {

	private String description;
	private String count;

	public ClassScheduleDetail(String description, String count) {
		this.description = description;
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public String getCount() {
		return count;
	}
}
