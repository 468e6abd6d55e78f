/*
 * Serializable row pairing a group message id with one recipient account, plus an int notification
 * flag. The no-argument constructor leaves all fields at their defaults: null ids and isNotified
 * 0. The three-argument constructor sets all three fields.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * 未发送成功的群消息
 */
public class MpGroupMessageUnsent implements Serializable{

	private static final long serialVersionUID = 2107952350893804544L;
	
	private String groupMessageId;
	/**
	 * 接受该条消息的成员id
	 */
	private String toAccountId;
	/**
	 * Kept as an int; nothing in this class limits its values.
	 */
	private int isNotified;

	
	public MpGroupMessageUnsent() {
		
	}
	
	public MpGroupMessageUnsent(String groupMessageId, String toAccountId, int isNotified) {
		
		this.groupMessageId = groupMessageId;
		this.toAccountId = toAccountId;
		this.isNotified = isNotified;
	}

	public String getGroupMessageId() {
		return groupMessageId;
	}

	public void setGroupMessageId(String groupMessageId) {
		this.groupMessageId = groupMessageId;
	}
	
	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public int getIsNotified() {
		return isNotified;
	}

	public void setIsNotified(int isNotified) {
		this.isNotified = isNotified;
	}

	
}
