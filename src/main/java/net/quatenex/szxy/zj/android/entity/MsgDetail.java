/*
 * Holds one chat message and converts it into rows of the msg_detail table. The string constants
 * name the columns. toContentValues builds a row from the fields for an insert or update, and
 * getAllColumns lists the same thirteen columns for a query projection. Each boolean is written as
 * 1 or 0, and the receive time is stored as a string made by DateUtils. Equality and hashing look
 * only at id, so two instances with the same id count as one message in sets and maps.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import net.quatenex.szxy.zj.android.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgDetail implements Serializable {

	public static final String TABLE_NAME = "msg_detail";

	public static final String ID = "id";// id
	public static final String ACCOUNT_ID = "account_id";// 用户登录帐号
	public static final String FROM_ACCOUNT_ID = "from_account_id";// 发送者ID
	public static final String TO_TYPE = "to_type";// 接收消息方类型
	public static final String TO_ID = "to_id";// 接收消息方ID
	/**
	 * Stored as an integer: 1 when isOut is true, 0 otherwise.
	 */
	public static final String IS_OUT = "is_out";// 是否发出
	public static final String MSG_TYPE = "msg_type";// 消息类型

	public static final String CONTENT = "content";// 内容
	public static final String RECEIVE_TIME = "receive_time";// 接收时间
	public static final String IS_READED = "is_readed";// 是否已读
	public static final String IS_SENT = "is_sent";// 是否已经发送到服务器
	public static final String FILE_NAME = "file_name";// 文件名称
	public static final String IS_SENDING = "is_sending";// 是否正在发送

	/**
	 * Fixes the serialized form, so saved or passed instances still read back after the class
	 * changes.
	 */
	private static final long serialVersionUID = 5141426597400905296L;
	private String id;
	private String accountId;
	private String fromAccountId;
	private int toType;
	private String toId;
	private boolean isOut;
	private int msgType;

	private String content;
	private Date receiveTime;
	private boolean isReaded;
	private boolean isSent;
	private String fileName;
	private boolean isSending;

	/**
	 * No column exists for this field. Neither constructor sets it and toContentValues leaves it
	 * out, so it lives only in memory and is lost once the row is saved.
	 */
	private Object contentObj;

	public MsgDetail() {

	}

	/**
	 * Leaves isSending at its default of false and contentObj at null.
	 */
	public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut, int msgType,
			String content, Date receiveTime, boolean isReaded, boolean isSent, String fileName) {
		super();
		this.id = id;
		this.accountId = accountId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.toId = toId;
		this.isOut = isOut;
		this.msgType = msgType;
		this.content = content;
		this.receiveTime = receiveTime;
		this.isReaded = isReaded;
		this.isSent = isSent;
		this.fileName = fileName;
	}

	/**
	 * Same as the constructor above, but it also sets isSending.
	 */
	public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut, int msgType,
			String content, Date receiveTime, boolean isReaded, boolean isSent, String fileNmae, boolean isSending) {
		super();
		this.id = id;
		this.accountId = accountId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.toId = toId;
		this.isOut = isOut;
		this.msgType = msgType;
		this.content = content;
		this.receiveTime = receiveTime;
		this.isReaded = isReaded;
		this.isSent = isSent;
		this.fileName = fileNmae;
		this.isSending = isSending;
	}

	/**
	 * Builds a new ContentValues on every call, with one entry per column listed by getAllColumns.
	 * Keys are the column constants, so their order does not matter.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put(ID, id);
		values.put(ACCOUNT_ID, accountId);
		values.put(FROM_ACCOUNT_ID, fromAccountId);
		values.put(TO_TYPE, toType);
		values.put(TO_ID, toId);
		// The booleans go in as 1 or 0, not as Boolean values, so code that reads the row back
		// sees integers.
		values.put(IS_OUT, isOut ? 1 : 0);
        values.put(MSG_TYPE, msgType);

        values.put(CONTENT, content);
        // The column holds the string that DateUtils.date2String returns, not a Date, so queries
        // on this column compare strings.
        values.put(RECEIVE_TIME, DateUtils.date2String(receiveTime));
        values.put(IS_READED, isReaded ? 1 : 0);
        values.put(IS_SENT, isSent ? 1 : 0);
        values.put(FILE_NAME, fileName);
        values.put(IS_SENDING, isSending ? 1 : 0);

		return values;
	}

	/**
	 * Returns a new array on each call, so a caller may change it without affecting other callers.
	 */
	public static String[] getAllColumns() {
		String[] columns = new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, TO_TYPE, TO_ID, IS_OUT, MSG_TYPE, CONTENT, RECEIVE_TIME,
				IS_READED, IS_SENT, FILE_NAME, IS_SENDING };

		return columns;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, which matches equals. A null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null)  ? 0 : id.hashCode());

		return result;
	}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // MsgDetail, even when the ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MsgDetail other = (MsgDetail) obj;
        // Two messages with null ids are equal. Two messages with id "m1" are equal even if their
        // content or read state differ.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }


	public String getAccountId() {
		return accountId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	public int getToType() {
		return toType;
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

	public boolean isOut() {
		return isOut;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Object getContentObj() {
		return contentObj;
	}

	public void setContentObj(Object contentObj) {
		this.contentObj = contentObj;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}
}
