/*
 * Holds a grade with its classes. As with Clazz, equality and hash code depend only on id, and a
 * null id equals only the same instance.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 年级。两个年级的id相同即相等，同Clazz。
 */
public class Grade {

	private String id;
	private String name;
	private List<Clazz> classList;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Grade) || id == null) {
			return false;
		}
		return id.equals(((Grade) o).id);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id, consistent with equals.
		return id == null ? 0 : id.hashCode();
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

	public List<Clazz> getClassList() {
		return classList;
	}

	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}
}
