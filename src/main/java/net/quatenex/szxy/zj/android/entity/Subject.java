/*
 * Mutable bean for a subject with its id, its name and the classes that take it. Every field
 * starts out null, so callers must check classList before iterating over it.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 科目，及教这门科目的班级
 */
public class Subject {

	private String id;
	private String name;
	private List<Clazz> classList;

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

	public List<Clazz> getClassList() {
		return classList;
	}

	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}
}
