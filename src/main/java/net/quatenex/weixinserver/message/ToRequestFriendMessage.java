/*
 * Encodes and decodes a friend request record: its id, the target account, the requesting account,
 * its creation time and an optional verification text. The constructor and setVerifyMessage keep
 * content and verifyMessageLength in step with the text's UTF-8 bytes. getBytes writes the three
 * ids in 32-byte slots, the time as epoch milliseconds, the length as an int and then the text
 * bytes. valueOf reads that order back and returns this instance. Setting content or the length
 * directly bypasses that pairing, so the caller must keep the two consistent before calling
 * getBytes.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

public class ToRequestFriendMessage extends AbstractMessage {
    private String id;
    private String accountId;
    private String fromAccountId;
    private Date creationTime;
    private String verifyMessage;
    private byte[] content;
    /**
     * A count of bytes in content, not characters in verifyMessage. For example, "héllo" is 5
     * characters but 6 UTF-8 bytes.
     */
    private int verifyMessageLength;

    public ToRequestFriendMessage() {
    }

    public ToRequestFriendMessage(String id, String accountId, String fromAccountId, Date creationTime,
            String verifyMessage) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.creationTime = creationTime;
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            verifyMessageLength = 0;
        } else {
            verifyMessageLength = content.length;
        }
    }

    @Override
    public byte[] getBytes() {
        // The written bytes are 3 × 32 + 8 + 4 = 108 plus the text. A 6-byte text gives a 114-byte
        // body, and the flip drops the unused rest of the 110 + 6 allocation.
        ByteBuffer buffer = ByteBuffer.allocate(110 + verifyMessageLength);
        buffer.put(StringUtils.getBytes(id, "iso8859-1"));
        buffer.put(StringUtils.getBytes(accountId, "iso8859-1"));
        buffer.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
        // creationTime must be set before getBytes, because its millisecond value is read here.
        buffer.putLong(creationTime.getTime());
        buffer.putInt(verifyMessageLength);
        if (content != null) {
            buffer.put(content);
        }

        ((Buffer) buffer).flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        // One 32-byte array is filled three times, once per id, in the order getBytes wrote them.
        byte[] s64 = new byte[64 / 2];
        buffer.get(s64);
        this.id = StringUtils.newString(s64, "iso8859-1");
        buffer.get(s64);
        this.accountId = StringUtils.newString(s64, "iso8859-1");
        buffer.get(s64);
        this.fromAccountId = StringUtils.newString(s64, "iso8859-1");

        long millisec = buffer.getLong();
        this.creationTime = new Date(millisec);

        this.verifyMessageLength = buffer.getInt();
        // Rejects a declared text length beyond the remaining bytes, before the array is
        // allocated.
        if (verifyMessageLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        this.content = new byte[verifyMessageLength];
        buffer.get(content);
        if (content != null) {
            this.verifyMessage = StringUtils.newString(this.content, "UTF-8");
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    /**
     * A null argument leaves content as it was, and verifyMessageLength is recomputed from those
     * bytes, or set to 0 if there are none.
     */
    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            verifyMessageLength = 0;
        } else {
            verifyMessageLength = content.length;
        }
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * verifyMessageLength is not updated here. Use setVerifyMessageLength too, since getBytes
     * allocates from that value.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getVerifyMessageLength() {
        return verifyMessageLength;
    }

    public void setVerifyMessageLength(int verifyMessageLength) {
        this.verifyMessageLength = verifyMessageLength;
    }

    @Override
    public int getCommand() {
        return 6400;
    }
}
