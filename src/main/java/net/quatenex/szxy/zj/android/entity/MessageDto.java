/*
 * Holds a summary of the latest message: its type, send time as text, content, sender and receiver
 * names, and a count of unread messages.
 */
package net.quatenex.szxy.zj.android.entity;

/**
 * 最新消息的摘要
 */
public class MessageDto {

	private int msgType;
	/**
	 * Kept as the string received rather than a Date, so comparing two values compares text.
	 */
	private String sendTime;
	private String realContent;
	private String senderName;
	private String receiverName;
	/**
	 * An int that defaults to zero, so a summary whose count was never set reports no unread
	 * messages.
	 */
	private int unReadMsgCount;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}
}
