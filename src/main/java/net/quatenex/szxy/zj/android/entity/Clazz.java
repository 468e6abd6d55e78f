/*
 * Holds a class with its members, exam subjects and quiz subject. Identity rests on id alone, so
 * collections can match instances built at different times.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 班级。两个班级的id相同即相等，所以从缓存恢复的已选班级能与新取得的班级列表对上。
 */
public class Clazz {

	private String id;
	private String name;
	private List<EtohUser> userList;// 班级成员
	private List<Subject> subjectList;// 考试科目
	private Subject subject;// 测验科目

	public Clazz() {
	}

	public Clazz(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null id never equals another object, even one whose id is also null, so such instances
		// match only the same reference.
		if (!(o instanceof Clazz) || id == null) {
			return false;
		}
		return id.equals(((Clazz) o).id);
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null id, which is consistent with equals because such instances equal
		// only themselves.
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

	public List<EtohUser> getUserList() {
		return userList;
	}

	public void setUserList(List<EtohUser> userList) {
		this.userList = userList;
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}
}
