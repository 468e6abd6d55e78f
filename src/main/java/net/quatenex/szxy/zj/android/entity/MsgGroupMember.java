/*
 * Holds one row of the msg_group_member table, which links a group id to a member's account id.
 * toContentValues writes both fields under the column constants, and getAllColumns returns those
 * same two columns for a query.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

public class MsgGroupMember {

	public static final String TABLE_NAME = "msg_group_member";

	public static final String GROUP_ID = "group_id";// 群组ID
	public static final String ACCOUNT_ID = "account_id";// 成员Id

	private String groupId;
	private String accountId;

	public MsgGroupMember() {

	}

	public MsgGroupMember(String groupId, String accountId) {
		super();
		this.groupId = groupId;
		this.accountId = accountId;
	}

	/**
	 * Both values go in as they are, so a null id is stored as a null column value.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put(GROUP_ID, groupId);
		values.put(ACCOUNT_ID, accountId);

		return values;
	}

	public static String[] getAllColumns() {
		String[] columns = new String[] { GROUP_ID, ACCOUNT_ID };

		return columns;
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

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
