/*
 * Serializes a class share post for command 0x2200 to and from one big-endian layout: text,
 * pictures, voice, share type, two 32-byte ids, and an optional reply user id. getBytes derives
 * the length fields and reply flag from the content, sizes a buffer, then writes each section in
 * order, and valueOf reads them back in that order, calling checkLength before allocating any
 * length-prefixed array. Both methods share the instance fields, so a reused instance keeps any
 * field the input does not set.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

public class NewClassShareMessage extends AbstractMessage
{
    int totalSize;

    /**
     * getBytes overwrites this from the UTF-8 length of textContent; valueOf sets it from the
     * input.
     */
    private int textContentLength;
    private String textContent;

    private int picNum;
    /**
     * Entry i must equal picList.get(i).length: it is written as the size prefix and counted in
     * the buffer capacity.
     */
    private List<Integer> picSizeList;
    private List<byte[]> picList;

    private byte[] voiceContent;
    /**
     * getBytes sets this only when voiceContent is non-null, so it must be 0 when there is no
     * voice content.
     */
    private int voiceContentLength;

    /**
     * Travels as a plain int before voiceContentLength; it never controls how many bytes are read.
     */
    private int voiceLength;

    private int classShareType;
    private String topId;

    /**
     * Derived in getBytes: 1 when replyUserId is non-null, else 0, replacing any value set through
     * setIsReply.
     */
    private byte isReply;
    private String replyUserId;
    private int replyUserIdLength;
    
    private String shareId;
    
    @Override
    public byte[] getBytes()
    {
    	try
        {
            byte[] textbs = null;
            // A null text encodes as length 0 with no bytes.
            if (textContent != null) textbs = textContent.getBytes("UTF-8");
            textContentLength = textbs != null ? textbs.length : 0;

            if (voiceContent != null)
            {
                voiceContentLength = voiceContent.length;
            }
            // Each picture adds a 4-byte size prefix plus its declared size; e.g. sizes 100 and 50
            // give 8 + 150 = 158.
            int picListSize = 0;
            if(picNum > 0)
            {
                for (int i = 0; i < picNum; i++)
                {
                    picListSize += 4;
                    picListSize += picSizeList.get(i);
                }
            }
            
            byte[] replybs = null;
            if(replyUserId != null){
                isReply = new Byte((byte) 1);
                replybs = StringUtils.getBytes(replyUserId, "UTF-8");
                replyUserIdLength = replybs.length;
                totalSize = textContentLength + 4 + 4 + picListSize + 4 + voiceLength + 4 + voiceContentLength + 4 + 32 + 12 + 32 + 1 + 4 + replyUserIdLength;
            }else{
                isReply = new Byte((byte) 0);
                // Capacity example: 2-byte text, no pictures, voiceLength 0, no voice and no reply
                // give 2+4+4+0+4+0+4+0+4+32+12+32+1 = 99.
                totalSize = textContentLength + 4 + 4 + picListSize + 4 + voiceLength + 4 + voiceContentLength + 4 + 32 + 12 + 32 + 1;
            }
            
            // Any overflow or null element while writing is caught below, logged, and turns into a
            // null return.
            ByteBuffer autobuff = ByteBuffer.allocate(totalSize);
            // info msg
            autobuff.putInt(textContentLength);
            // Section order must match valueOf exactly: text, pictures, voice, type, topId,
            // shareId, reply flag.
            if (textContentLength > 0) autobuff.put(textbs);

            // pic
            autobuff.putInt(picNum);
            if (picNum > 0)
            {
                for (int i = 0; i < picNum; i++)
                {
                    autobuff.putInt(picSizeList.get(i));
                    autobuff.put(picList.get(i));
                }
            }

            // voice
            autobuff.putInt(voiceLength);
            autobuff.putInt(voiceContentLength);
            if (voiceContentLength > 0)
            {
                autobuff.put(voiceContent);
            }

            autobuff.putInt(classShareType);
            // Written at their encoded length, but valueOf reads each id as exactly 32 bytes, so
            // both must encode to 32 bytes.
            autobuff.put(StringUtils.getBytes(topId, "UTF-8"));
            autobuff.put(StringUtils.getBytes(shareId, "UTF-8"));

            autobuff.put(isReply);
            if(isReply == 1){
                autobuff.putInt(replyUserIdLength);
                autobuff.put(replybs);
            }
            
            ((Buffer) autobuff).flip();

            // Flip trims the result to the bytes actually written, which can be fewer than the
            // capacity computed above.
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
        // Uses ByteBuffer's default big-endian order, as getBytes does; exceptions here are not
        // caught and reach the caller.
        ByteBuffer buffer = ByteBuffer.wrap(bs);
        // text
        textContentLength = buffer.getInt();
        // A zero or negative length skips the text, leaving textContent unchanged.
        if(textContentLength > 0){
            checkLength(buffer, textContentLength);
            byte[] textbs = new byte[textContentLength];
            buffer.get(textbs);
            textContent = StringUtils.newString(textbs, "UTF-8");
        }
        // pic
        picNum = buffer.getInt();
        if(picNum > 0){
        	// Every picture needs at least its 4-byte size prefix, so a count above remaining/4
        	// cannot fit; e.g. 10 bytes left allows at most 2.
        	if (picNum > buffer.remaining() / 4) {
        		throw new BufferUnderflowException();
        	}
        	picSizeList = new ArrayList<Integer>(picNum);
	        picList = new ArrayList<byte[]>(picNum);
	        for (int i = 0; i < picNum; i++)
	        {
	            int picSize = buffer.getInt();
	            picSizeList.add(picSize);
	            // Checked before allocating so a negative or oversized prefix throws instead of
	            // creating a huge array.
	            checkLength(buffer, picSize);
	            byte[] picBytes = new byte[picSize];
	            buffer.get(picBytes);
	            picList.add(picBytes);
	        }
        }
        // voice
        voiceLength = buffer.getInt();
        voiceContentLength = buffer.getInt();
        if (voiceContentLength > 0)
        {
            checkLength(buffer, voiceContentLength);
            byte[] bb = new byte[voiceContentLength];
            buffer.get(bb);
            voiceContent = bb;
        }

        classShareType = buffer.getInt();
        
        // Fixed 32-byte fields; fewer remaining bytes throw BufferUnderflowException.
        byte[] topIdBytes = new byte[32];
        buffer.get(topIdBytes);
        topId = StringUtils.newString(topIdBytes, "UTF-8");
        
        byte[] shareIdBytes = new byte[32];
        buffer.get(shareIdBytes);
        shareId = StringUtils.newString(shareIdBytes, "UTF-8");

        isReply = buffer.get();
        // Any flag value other than 1 means no reply section follows.
        if (isReply == 1) {
            replyUserIdLength = buffer.getInt();
            if (replyUserIdLength > 0) {
                checkLength(buffer, replyUserIdLength);
                byte[] bb = new byte[replyUserIdLength];
                buffer.get(bb);
                replyUserId = StringUtils.newString(bb, "UTF-8");
            }
        }

        return this;
    }

    /**
     * Rejects lengths that are negative or exceed the unread bytes, throwing the same exception
     * ByteBuffer.get would for a short read.
     */
    private static void checkLength(ByteBuffer buffer, int length)
    {
        if (length < 0 || length > buffer.remaining())
        {
            throw new BufferUnderflowException();
        }
    }

    public NewClassShareMessage(){
    	
    }
    
    public NewClassShareMessage(String textContent 
    							,int picNum, List<Integer> picSizeList, List<byte[]> picList 
    							,byte[] voiceContent, int voiceLength 
    							,int classShareType,String topId, String shareId){
    	// picSizeList must match picList lengths; replyUserId stays null, so getBytes sets the
    	// reply flag to 0.
    	this.textContent = textContent;
    	this.picNum = picNum;
        this.picSizeList = picSizeList;
        this.picList = picList;
        this.voiceContent = voiceContent;
        this.voiceLength = voiceLength;
        this.classShareType = classShareType;
        this.topId = topId;
        this.shareId = shareId;
    }
    
    /**
     * 回复构造函数
     * @param textContent
     * @param classShareType
     * @param topId
     * @param replyUserId
     * @param shareId
     */
    public NewClassShareMessage(String textContent 
    							,int classShareType,String topId, String replyUserId, String shareId){
    	// Pictures and voice keep defaults (picNum 0, no voice), and a non-null replyUserId makes
    	// getBytes set the reply flag to 1.
    	this.textContent = textContent;
    	this.classShareType = classShareType;
        this.topId = topId;
        this.replyUserId = replyUserId;
        this.shareId = shareId;
    }
    
    public String getTextContent()
    {
        return textContent;
    }

    public void setTextContent(String textContent)
    {
        this.textContent = textContent;
    }

    public int getTextContentLength()
    {
        return textContentLength;
    }

    public void setTextContentLength(int textContentLength)
    {
        this.textContentLength = textContentLength;
    }

    public int getPicNum()
    {
        return picNum;
    }

    public void setPicNum(int picNum)
    {
        this.picNum = picNum;
    }

    public List<Integer> getPicSizeList()
    {
        return picSizeList;
    }

    public void setPicSizeList(List<Integer> picSizeList)
    {
        this.picSizeList = picSizeList;
    }

    public List<byte[]> getPicList()
    {
        return picList;
    }

    public void setPicList(List<byte[]> picList)
    {
        this.picList = picList;
    }

    public byte[] getVoiceContent()
    {
        return voiceContent;
    }

    public void setVoiceContent(byte[] voiceContent)
    {
        this.voiceContent = voiceContent;
    }

    public int getVoiceLength()
    {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength)
    {
        this.voiceLength = voiceLength;
    }

    public int getClassShareType()
    {
        return classShareType;
    }

    public void setClassShareType(int classShareType)
    {
        this.classShareType = classShareType;
    }

    public String getTopId()
    {
        return topId;
    }

    public void setTopId(String topId)
    {
        this.topId = topId;
    }

    public String getReplyUserId()
    {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId)
    {
        this.replyUserId = replyUserId;
    }

    public int getVoiceContentLength()
    {
        return voiceContentLength;
    }

    public void setVoiceContentLength(int voiceContentLength)
    {
        this.voiceContentLength = voiceContentLength;
    }

    public byte getIsReply()
    {
        return isReply;
    }

    /**
     * getBytes overwrites this from replyUserId.
     */
    public void setIsReply(byte isReply)
    {
        this.isReply = isReply;
    }

    public int getReplyUserIdLength()
    {
        return replyUserIdLength;
    }

    public void setReplyUserIdLength(int replyUserIdLength)
    {
        this.replyUserIdLength = replyUserIdLength;
    }

    public String getShareId()
    {
        return shareId;
    }

    public void setShareId(String shareId)
    {
        this.shareId = shareId;
    }

	@Override
	public int getCommand()
	{
		return 0x2200;
	}

}
