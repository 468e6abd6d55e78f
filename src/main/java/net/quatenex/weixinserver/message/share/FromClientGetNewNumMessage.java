/*
 * Carries command 0x2600 with an empty body: getBytes returns a zero-length array and valueOf
 * ignores its input.
 */
package net.quatenex.weixinserver.message.share;

import net.quatenex.weixinserver.message.AbstractMessage;

public class FromClientGetNewNumMessage extends AbstractMessage {

	@Override
	public byte[] getBytes() {
		return new byte[0];
	}

	@Override
	public AbstractMessage valueOf(byte[] bs) {
		
		return this;
	}

	@Override
	public int getCommand() {
		return 0x2600;
	}

}
