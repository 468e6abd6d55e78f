/*
 * A Serializable pair of a record time and a schedule type, both kept as strings and set through
 * the constructor or setters.
 */
package net.quatenex.szxy.zj.android.entity.kaoqin;

import java.io.Serializable;

public class ScheduleRecordDetail implements Serializable{

	/**
	 * Changing this constant makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -1205447157640050338L;
	
	// 记录时间
	private String recordTimeStr;
	//节点 IoTypeEnum: 进 出 均可
	private String scheduleType;
	
	
	public ScheduleRecordDetail(String recordTimeStr, String scheduleType) {
		super();
		this.recordTimeStr = recordTimeStr;
		this.scheduleType = scheduleType;
	}


	public String getRecordTimeStr() {
		return recordTimeStr;
	}


	public void setRecordTimeStr(String recordTimeStr) {
		this.recordTimeStr = recordTimeStr;
	}


	public String getScheduleType() {
		return scheduleType;
	}


	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
