/*
 * Carries a topId and an int type for command 0x2300: getBytes writes the id's UTF-8 bytes then
 * the type into a 36-byte buffer, and valueOf reads a fixed 32-byte id followed by a big-endian
 * int.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

public class PraiseMessage extends AbstractMessage
{
    private String topId;
    /**
     * Stays 0 unless the two-argument constructor, the setter or valueOf sets it.
     */
    private int type = 0;

    @Override
    public byte[] getBytes()
    {
        try
        {
            // 32 bytes for the id plus 4 for the int; an id over 32 bytes leaves no room for the
            // int, so it is logged and null returned.
            ByteBuffer autobuff = ByteBuffer.allocate(32 + 4);
            autobuff.put(StringUtils.getBytes(topId, "UTF-8"));
            autobuff.putInt(type);
            ((Buffer) autobuff).flip();
            byte[] rs = new byte[autobuff.remaining()];
            autobuff.get(rs);
            return rs;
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
        byte[] bi = new byte[32];
        buffer.get(bi);
        topId = StringUtils.newString(bi, "UTF-8");

        // Always read at offset 32, so the id must have been written as exactly 32 bytes.
        type = buffer.getInt();
        return this;
    }

    public PraiseMessage()
    {
    	
    }
    
    public PraiseMessage(String topId)
    {
        this.topId = topId;
    }

    public PraiseMessage(String topId,int type)
    {
        this.topId = topId;
        this.type = type;
    }
    
    public String getTopId()
    {
        return topId;
    }

    public void setTopId(String topId)
    {
        this.topId = topId;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

	@Override
	public int getCommand()
	{
		return 0x2300;
	}

}
