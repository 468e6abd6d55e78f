/*
 * Single shared placeholder message with an empty body and command 0. valueOf returns the same
 * instance, so NULL can be compared by identity.
 */
package net.quatenex.szxy.zj.android.socket;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 空消息：MsgClient用NULL标记"等待中、尚无回复"，它从不发送。
 */
public class NullMessage extends AbstractMessage {

	public static final NullMessage NULL = new NullMessage();

	private NullMessage() {
	}

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		return this;
	}

	@Override
	public int getCommand() {
		return 0;
	}
}
