package net.quatenex.weixinserver.entity;

import java.util.Date;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 讯息发送的基本对象
 */
public class MessageSent {
	
	/**
	 * 发送次数
	 */
	private int sentCount;

	/**
	 * 发送时间
	 */
	private Date sentTime;
	
	/**
	 * 消息发给账号的id
	 */
	private String toAccountId;
    
	/**
	 * 发送的消息对象
	 */
	private AbstractMessage message;
	
	/**
	 * 发送消息账号的id
	 */
	private String fromAccountId;

	/**
	 * No-argument form leaves sentCount at 0 and every reference null, for frameworks that
	 * populate through setters.
	 */
	public MessageSent() {}

	/**
	 * Values are stored as given; sentTime is a mutable Date held by reference, so later changes
	 * by the caller show through.
	 */
	public MessageSent(int sentCount, Date sentTime, String toAccountId,
			AbstractMessage message, String fromAccountId) {
		super();
		this.sentCount = sentCount;
		this.sentTime = sentTime;
		this.toAccountId = toAccountId;
		this.message = message;
		this.fromAccountId = fromAccountId;
	}
	
	/**
	 * 发送次数加1
	 */
	public void addSentCount(){
		this.sentCount++;
	}

	/**
	 * @return the sentCount
	 */
	public int getSentCount() {
		return sentCount;
	}

	/**
	 * @param sentCount the sentCount to set
	 */
	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	/**
	 * @return the sentTime
	 */
	public Date getSentTime() {
		return sentTime;
	}

	/**
	 * @param sentTime the sentTime to set
	 */
	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}

	/**
	 * @return the message
	 */
	public AbstractMessage getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(AbstractMessage message) {
		this.message = message;
	}

	/**
	 * @return the toAccountId
	 */
	public String getToAccountId() {
		return toAccountId;
	}

	/**
	 * @param toAccountId the toAccountId to set
	 */
	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	/**
	 * @return the fromAccountId
	 */
	public String getFromAccountId() {
		return fromAccountId;
	}

	/**
	 * @param fromAccountId the fromAccountId to set
	 */
	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}
	
	
}
