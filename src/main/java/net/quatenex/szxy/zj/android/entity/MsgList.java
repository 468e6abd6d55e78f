/*
 * Holds one entry of the msg_list table: a conversation target, given by toId and toType, for an
 * account. toContentValues writes the five columns named by the constants and fills in any missing
 * time with the current time. unreadedNum, lastMsg and name have no column. They are only carried
 * in memory alongside the stored fields.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import net.quatenex.szxy.zj.android.util.DateUtils;

import java.util.Date;

public class MsgList {

	public static final String TABLE_NAME = "msg_list";


	public static final String TO_TYPE = "to_type";// 接收消息方类型
	public static final String TO_ID = "to_id";// 接收消息方ID
    public static final String ACCOUNT_ID = "account_id";// 用户登录帐号 

    public static final String MODIFY_TIME = "modify_time";// 修改时间
	public static final String CONTACT_MODIFY_TIME = "contact_modify_time";// 联系人修改时间

	private String toId;
	private int toType;
    private String accountId;
    /**
     * Not written by toContentValues. It is set and read only through its accessors.
     */
    private int unreadedNum;
    private String lastMsg;

	private Date modifyTime;
	private Date contactModifyTime;
	
	private String name;

	public MsgList() {

	}

	/**
	 * Leaves both times null, so toContentValues stamps them with the time of the call.
	 */
	public MsgList(String toId, int toType, String accountId) {
		super();
		this.toId = toId;
		this.toType = toType;
		this.accountId = accountId;
	}

	/**
	 * A null modifyTime or contactModifyTime is replaced by new Date() only in the returned
	 * values; the field stays null. Two calls on the same object can therefore write different
	 * times.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put(TO_ID, toId);
		values.put(TO_TYPE, toType);
		values.put(ACCOUNT_ID, accountId);
		values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date(): modifyTime));
		values.put(CONTACT_MODIFY_TIME, DateUtils.date2StringBySecond(contactModifyTime == null ? new Date() : contactModifyTime));

		return values;
	}

	/**
	 * Returns a new array on each call with the same five names that toContentValues uses as keys,
	 * though in a different order.
	 */
	public static String[] getAllColumns() {
		String[] columns = new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };

		return columns;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getToType() {
		return toType;
	}

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Date getContactModifyTime() {
		return contactModifyTime;
	}

	public void setContactModifyTime(Date contactModifyTime) {
		this.contactModifyTime = contactModifyTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

}
