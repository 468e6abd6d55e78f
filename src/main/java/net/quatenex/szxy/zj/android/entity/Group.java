/*
 * Holds a named group of teacher users. It defines no equality of its own, so two groups match
 * only as the same reference.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 教师分组（同事）
 */
public class Group {

	private String id;
	private String name;
	private List<EtohUser> teacherList;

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

	public List<EtohUser> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<EtohUser> teacherList) {
		this.teacherList = teacherList;
	}
}
