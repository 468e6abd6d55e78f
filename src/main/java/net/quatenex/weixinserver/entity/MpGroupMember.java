/*
 * Serializable record linking one account to one group, with a join time and a muzzle state kept
 * as an int. The two-argument constructor sets only the group and account ids, so creationTime
 * stays null and isMuzzled stays 0 until set.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 群组成员
 */
public class MpGroupMember implements Serializable{

	private static final long serialVersionUID = 8735380069709861888L;

	private String groupId;
	
	private String accountId;

	private Date creationTime;
	
	/**
	 * 禁言状态
	 */
	private int isMuzzled;
	
	
	public MpGroupMember() {
		
	}
	
	public MpGroupMember(String groupId, String accountId) {
		this.groupId = groupId;
		this.accountId = accountId;
	}

	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Returns the raw int as stored; no mapping to a boolean or enum happens here.
	 */
	public int getIsMuzzled() {
		return isMuzzled;
	}

	public void setIsMuzzled(int isMuzzled) {
		this.isMuzzled = isMuzzled;
	}

	
}
