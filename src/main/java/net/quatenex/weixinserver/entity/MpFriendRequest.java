/*
 * Serializable record of one friend request between two accounts, with its verification text,
 * creation time and an int state. The STATE_* constants give the codes 0 to 4 that state holds.
 * These codes match the values of FriendRequestStateType, so
 * FriendRequestStateType.valueOf(getState()) turns a stored state into its enum constant and
 * Chinese label.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 添加好友请求
 */
public class MpFriendRequest implements Serializable{

	/**
	 * Fixed serialization id: changing it makes instances serialized under the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8886698955886669736L;

	/**
	 * "待处理"定义为0
	 */
	public static final int STATE_WAITING_FOR_DEAL = 0;
	/**
	 * "已发送"定义为1
	 */
	public static final int STATE_ALREADY_SENT = 1;
	/**
	 * "已通知"定义为2
	 */
	public static final int STATE_ALREADY_NOTIFY = 2;
	/**
	 * "同意"定义为3
	 */
	public static final int STATE_AGREE = 3;
	/**
	 * "拒绝"定义为4
	 */
	public static final int STATE_REFUSE = 4;
	
	private String id;
	/*接收此好友请求的账号*/
	private String toAccountId;
	/*发起此好友请求的账号*/
	private String fromAccountid;
	/*0待处理, 1已经发送, 2已经通知, 3已同意, 4拒绝*/
	private int state;
	private String verifyMessage;
	private Date creationTime;
	
	public MpFriendRequest(){
	}
	
	/**
	 * Copies each argument as given. For FriendRequestStateType.valueOf to map state exactly, it
	 * should be one of the STATE_* codes; any other value maps to WAIT4HANDLE there.
	 */
	public MpFriendRequest(String id, String toAccountId, String fromAccountid,  int state, String verifyMessage, Date creationTime) {
		super();
		this.id = id;
		this.toAccountId = toAccountId;
		this.fromAccountid = fromAccountid;
		this.state = state;
		this.verifyMessage = verifyMessage;
		this.creationTime = creationTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getToAccountId() {
		return toAccountId;
	}
	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}
	public String getFromAccountid() {
		return fromAccountid;
	}
	public void setFromAccountid(String fromAccountid) {
		this.fromAccountid = fromAccountid;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getVerifyMessage() {
		return verifyMessage;
	}
	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}
	public Date getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
	
	
}
