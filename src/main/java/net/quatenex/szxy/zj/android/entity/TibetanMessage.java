/*
 * Holds what is needed to send one SMS: the text, the chosen grades, the chosen classes, the
 * chosen receivers, and a signature. It has no constructor and no logic, so each field is null
 * until its setter is called.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 
 * 功能说明:发送藏语短信
 * 
 */
public class TibetanMessage {

	private String content;
	private List<Clazz> selectedClassList;
	private List<Grade> selectedGradeList;
	private List<EtohUser> selectedReceiverList;

	/**
	 * A second list of classes, separate from selectedClassList. Each has its own getter and
	 * setter, and setting one does not change the other.
	 */
	private List<Clazz> selectedClazzList;

	private String smsSign;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Clazz> getSelectedClassList() {
		return selectedClassList;
	}

	/**
	 * Keeps the list reference it is given; the getter returns that same list, not a copy.
	 */
	public void setSelectedClassList(List<Clazz> selectedClassList) {
		this.selectedClassList = selectedClassList;
	}

	public List<Grade> getSelectedGradeList() {
		return selectedGradeList;
	}

	public void setSelectedGradeList(List<Grade> selectedGradeList) {
		this.selectedGradeList = selectedGradeList;
	}

	public List<EtohUser> getSelectedReceiverList() {
		return selectedReceiverList;
	}

	public void setSelectedReceiverList(List<EtohUser> selectedReceiverList) {
		this.selectedReceiverList = selectedReceiverList;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	public List<Clazz> getSelectedClazzList() {
		return selectedClazzList;
	}

	public void setSelectedClazzList(List<Clazz> selectedClazzList) {
		this.selectedClazzList = selectedClazzList;
	}
}
