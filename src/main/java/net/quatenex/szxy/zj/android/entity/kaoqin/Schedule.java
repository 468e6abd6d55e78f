/*
 * Mutable bean used in two roles. The two-argument constructor fills id and name for a period,
 * while the setters fill recordTime and ioFlag for a card record. Strings that are never set stay
 * null, and ioFlag defaults to 0.
 */
package net.quatenex.szxy.zj.android.entity.kaoqin;

/**
 * 考勤时段（id、名称），或一条刷卡记录（记录时间、进出标志，见IoTypeEnum）
 */
public class Schedule {

	private String id;
	private String name;
	private String recordTime;
	private int ioFlag;

	public Schedule() {
	}

	public Schedule(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public int getIoFlag() {
		return ioFlag;
	}

	public void setIoFlag(int ioFlag) {
		this.ioFlag = ioFlag;
	}
}
