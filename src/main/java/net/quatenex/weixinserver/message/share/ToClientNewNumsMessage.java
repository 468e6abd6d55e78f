/*
 * Sends a count and a target account id for command 0x2400: a big-endian int followed by the id's
 * UTF-8 bytes, decoded as an int plus a fixed 32-byte id.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class ToClientNewNumsMessage extends AbstractMessage
{
    private int newNumsCount;
    
    private String toAccountId;
    
	@Override
	public byte[] getBytes()
	{
		try {
			// 4 bytes for the count plus up to 32 for the id; a longer id overflows, is logged and
			// yields null.
			ByteBuffer buffer = ByteBuffer.allocate(4 + 32);
			buffer.putInt(newNumsCount);
		
			buffer.put(StringUtils.getBytes(toAccountId, "UTF-8"));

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
		ByteBuffer buffer = ByteBuffer.wrap(bs);
		newNumsCount = buffer.getInt();
		// Reads exactly 32 id bytes after the count; less input throws BufferUnderflowException to
		// the caller.
		byte[] scs = new byte[32];
		buffer.get(scs);
        toAccountId = StringUtils.newString(scs, "UTF-8");
		return this;
	}

	public ToClientNewNumsMessage(int newNumsCount,String toAccountId)
	{
		this.newNumsCount = newNumsCount;
		this.toAccountId = toAccountId;
	}
	
	/**
	 * Leaves the count 0 and the id null until set or decoded.
	 */
	public ToClientNewNumsMessage()
	{
		
	}
	
    public int getNewNumsCount()
    {
        return newNumsCount;
    }

    public void setNewNumsCount(int newNumsCount)
    {
        this.newNumsCount = newNumsCount;
    }

    public String getToAccountId()
    {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId)
    {
        this.toAccountId = toAccountId;
    }

	@Override
	public int getCommand()
	{
		return 0x2400;
	}

}
