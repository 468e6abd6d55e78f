/*
 * Encodes and decodes one share id for command 0x2700 as UTF-8 bytes, at most 32 on write and
 * exactly 32 on read.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class FromClientGetNewShareMessage extends AbstractMessage
{
    private String lastShareId;

    @Override
    public byte[] getBytes()
    {
        try
        {
            // An encoding over 32 bytes overflows the buffer inside the try, so it is logged and
            // null is returned.
            ByteBuffer autobuff = ByteBuffer.allocate(32);
            autobuff.put(StringUtils.getBytes(lastShareId, "UTF-8"));
            ((Buffer) autobuff).flip();
            // Flip trims the copy to the bytes written, so shorter ids give shorter arrays.
            byte[] bs = new byte[autobuff.remaining()];
            autobuff.get(bs);
            return bs;
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        return null;
    }

    @Override
    public AbstractMessage valueOf(byte[] bs)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bs);
        // Input shorter than 32 bytes throws BufferUnderflowException out of valueOf uncaught.
        byte[] sids = new byte[32];
        buffer.get(sids);
        lastShareId = StringUtils.newString(sids, "UTF-8");
        return this;
    }

    public FromClientGetNewShareMessage()
    {
    	
    }
    
    public FromClientGetNewShareMessage(String lastShareId)
    {
    	this.lastShareId = lastShareId;
    }
    
    public String getLastShareId()
    {
        return lastShareId;
    }

    public void setLastShareId(String lastShareId)
    {
        this.lastShareId = lastShareId;
    }

	@Override
	public int getCommand()
	{
		return 0x2700;
	}

}
