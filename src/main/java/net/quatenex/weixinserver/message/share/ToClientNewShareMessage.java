/*
 * Wraps one int flag for command 0x2500, sent as 4 big-endian bytes.
 */
package net.quatenex.weixinserver.message.share;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class ToClientNewShareMessage extends AbstractMessage
{
	private int isNeedPoint;

	@Override
	public byte[] getBytes()
	{
		try {
			// A single int always fills the buffer exactly, so the copy below is always 4 bytes.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putInt(isNeedPoint);

			((Buffer) buffer).flip();
			byte[] rs = new byte[buffer.remaining()];
			buffer.get(rs);
			return rs;
		} catch (Exception e) {
			log.error("", e);
		}
		return null;
	}

	@Override
	public AbstractMessage valueOf(byte[] bs)
	{
		// Only the first 4 bytes are read; extra bytes are ignored and fewer throw
		// BufferUnderflowException.
		int msgType = ByteBuffer.wrap(bs).getInt();
		this.isNeedPoint = msgType;
		return this;
	}
	
	public ToClientNewShareMessage()
	{

	}
	
	public ToClientNewShareMessage(int isNeedPoint)
	{
		this.isNeedPoint = isNeedPoint;
	}
	
	public int getIsNeedPoint()
	{
		return isNeedPoint;
	}

	public void setIsNeedPoint(int isNeedPoint)
	{
		this.isNeedPoint = isNeedPoint;
	}

	@Override
	public int getCommand()
	{
		return 0x2500;
	}
}
