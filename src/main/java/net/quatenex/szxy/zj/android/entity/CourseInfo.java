/*
 * Describes one immutable timetable cell. The constructor sets the day, section, subject, class
 * and teacher, and there are no setters, so a change needs a new instance.
 */
package net.quatenex.szxy.zj.android.entity;

/**
 * 课程表中的一节课
 */
public class CourseInfo {

	private int dayOfWeek;// 星期几
	private int section;// 第几节
	private String subjectName;
	private String className;
	private String teacherName;

	public CourseInfo(int dayOfWeek, int section, String subjectName, String className, String teacherName) {
		this.dayOfWeek = dayOfWeek;
		this.section = section;
		this.subjectName = subjectName;
		this.className = className;
		this.teacherName = teacherName;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public int getSection() {
		return section;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getClassName() {
		return className;
	}

	public String getTeacherName() {
		return teacherName;
	}
}
