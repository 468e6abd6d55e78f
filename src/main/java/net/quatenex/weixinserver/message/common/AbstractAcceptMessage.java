/*
 * Base for notification messages whose body the client ignores: serializing yields an empty array,
 * and parsing reads nothing and returns this same instance.
 */
package net.quatenex.weixinserver.message.common;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 接收各种通知到客户端的抽象类，客户端不处理具体内容
 * 
 */
public abstract class AbstractAcceptMessage extends AbstractMessage {

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] bytes) {
		return this;
	}

}
