/*
 * Pairs one Schedule with the list of ClassScheduleDetail entries that belong to it. The
 * constructor and setters store the given references without copying or null checks, so a caller
 * that later changes the list also changes what getClassScheduleDetailList returns.
 */
package net.quatenex.szxy.zj.android.entity.kaoqin;

import java.util.List;

/**
 * 课程表统计
 * @param schedule 课程实体
 * @param classScheduleDetailList 日课程详情集合
 */
public class ClassScheduleStatistic {
	private Schedule schedule;

	private List<ClassScheduleDetail> classScheduleDetailList;

	public ClassScheduleStatistic(Schedule schedule, List<ClassScheduleDetail> classScheduleDetailList) {
		super();
		this.schedule = schedule;
		this.classScheduleDetailList = classScheduleDetailList;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public List<ClassScheduleDetail> getClassScheduleDetailList() {
		return classScheduleDetailList;
	}

	public void setClassScheduleDetailList(List<ClassScheduleDetail> classScheduleDetailList) {
		this.classScheduleDetailList = classScheduleDetailList;
	}


	
}
