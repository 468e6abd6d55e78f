/*
 * Holds the choices for sending scores: whether the send is for an exam, the exam and class
 * chosen, the subjects chosen, the SMS signature, and three switches for what else to send. It has
 * no logic. Callers fill it through setters and read it back through getters.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.List;

/**
 * 
 * 功能说明:发送成绩
 * 
 */
public class Score {

	private boolean isExam;
	private Exam selectedExam;
	private Clazz selectedClass;

	/**
	 * The ids and the names of the chosen subjects are kept in two separate lists. Nothing here
	 * keeps the two lists the same length or in the same order.
	 */
	private List<String> selectedSubjectIdsList;
	private List<String> selectedSubjectNameList;

	private String smsSign;

	/**
	 * Each of the three flags is false unless its setter is called, because the constructor sets
	 * none of them.
	 */
	private boolean isSendZeroScore;
	private boolean isSendAverageScore;
	private boolean isSendRemark;

	public Score() {
	}

	public boolean isExam() {
		return isExam;
	}

	public void setExam(boolean isExam) {
		this.isExam = isExam;
	}

	public Exam getSelectedExam() {
		return selectedExam;
	}

	public void setSelectedExam(Exam selectedExam) {
		this.selectedExam = selectedExam;
	}

	public Clazz getSelectedClass() {
		return selectedClass;
	}

	public void setSelectedClass(Clazz selectedClass) {
		this.selectedClass = selectedClass;
	}

	public List<String> getSelectedSubjectIdsList() {
		return selectedSubjectIdsList;
	}

	/**
	 * Keeps the list reference it is given, so later changes to that list show through the getter.
	 */
	public void setSelectedSubjectIdsList(List<String> selectedSubjectIdsList) {
		this.selectedSubjectIdsList = selectedSubjectIdsList;
	}

	public List<String> getSelectedSubjectNameList() {
		return selectedSubjectNameList;
	}

	public void setSelectedSubjectNameList(List<String> selectedSubjectNameList) {
		this.selectedSubjectNameList = selectedSubjectNameList;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	public boolean isSendZeroScore() {
		return isSendZeroScore;
	}

	public void setSendZeroScore(boolean isSendZeroScore) {
		this.isSendZeroScore = isSendZeroScore;
	}

	public boolean isSendAverageScore() {
		return isSendAverageScore;
	}

	public void setSendAverageScore(boolean isSendAverageScore) {
		this.isSendAverageScore = isSendAverageScore;
	}

	public boolean isSendRemark() {
		return isSendRemark;
	}

	public void setSendRemark(boolean isSendRemark) {
		this.isSendRemark = isSendRemark;
	}
}
