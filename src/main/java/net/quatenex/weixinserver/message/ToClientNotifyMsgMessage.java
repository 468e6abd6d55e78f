/*
 * Carries a notification whose whole body is the content as UTF-8 text: getBytes encodes the
 * content, valueOf decodes a received body into this same instance and returns it, and the command
 * is always 4864.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

/**
 * 通知消息：整个消息体为UTF-8的通知内容
 */
public class ToClientNotifyMsgMessage extends AbstractMessage {

	private String content;

	public ToClientNotifyMsgMessage() {
	}

	public ToClientNotifyMsgMessage(String content) {
		this.content = content;
	}

	@Override
	public byte[] getBytes() {
		return StringUtils.getBytes(content, UTF8);
	}

	@Override
	public AbstractMessage valueOf(byte[] msgBody) {
		this.content = StringUtils.newString(msgBody, UTF8);
		return this;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int getCommand() {
		return 4864;
	}
}
