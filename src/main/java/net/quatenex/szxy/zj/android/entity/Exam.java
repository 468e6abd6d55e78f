/*
 * Holds an exam or a quiz. An exam fills classList and a quiz fills clazz, so callers read the
 * field that matches the kind.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 考试或测验。考试有参加的班级列表，测验只有一个班级。
 */
public class Exam {

	private String id;
	private String name;
	private List<Clazz> classList;
	private Clazz clazz;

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

	public Clazz getClazz() {
		return clazz;
	}

	public void setClazz(Clazz clazz) {
		this.clazz = clazz;
	}
}
