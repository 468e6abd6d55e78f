/*
 * Holds one student's records for a single day: a name, a date kept as text, and an ArrayList of
 * ScheduleRecordDetail entries. Each entry carries a time and a type. The constructor and setters
 * set these fields, and the getters read them back unchanged. The list is stored by reference, not
 * copied, so later changes to it show through.
 */
package net.quatenex.szxy.zj.android.entity.kaoqin;

import java.util.ArrayList;

public class DayScheduleRecord {
	//学生姓名
	private String stuName;
	
	//记录时间
	private String recordDateStr;
	
	private ArrayList<ScheduleRecordDetail> scheduleRecordDetailList;

	public DayScheduleRecord(String stuName, String recordDateStr,
			ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
		super();
		this.stuName = stuName;
		this.recordDateStr = recordDateStr;
		this.scheduleRecordDetailList = scheduleRecordDetailList;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getRecordDateStr() {
		return recordDateStr;
	}

	public void setRecordDateStr(String recordDateStr) {
		this.recordDateStr = recordDateStr;
	}

	public ArrayList<ScheduleRecordDetail> getScheduleRecordDetailList() {
		return scheduleRecordDetailList;
	}

	public void setScheduleRecordDetailList(
			ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
		this.scheduleRecordDetailList = scheduleRecordDetailList;
	}
	
	
}
