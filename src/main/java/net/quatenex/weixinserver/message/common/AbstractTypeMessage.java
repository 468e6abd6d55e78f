/*
 * Base for reply messages whose body is exactly one int result type: getBytes writes it as 4
 * big-endian bytes through ByteBuffer, and valueOf reads it back into this instance and returns
 * it.
 */
package net.quatenex.weixinserver.message.common;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 只带一个结果类型(4字节)的返回消息
 */
public abstract class AbstractTypeMessage extends AbstractMessage {

	private int resultType;

	public AbstractTypeMessage() {
	}

	public AbstractTypeMessage(int resultType) {
		this.resultType = resultType;
	}

	@Override
	public byte[] getBytes() {
		return ByteBuffer.allocate(4).putInt(resultType).array();
	}

	@Override
	public AbstractMessage valueOf(byte[] msgBody) {
		// A body shorter than 4 bytes makes getInt throw BufferUnderflowException; any bytes after
		// the first four are ignored.
		this.resultType = ByteBuffer.wrap(msgBody).getInt();
		return this;
	}

	public int getResultType() {
		return resultType;
	}
}
