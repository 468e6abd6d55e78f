/*
 * Carries a friend request from one account to another with an optional verification text, and
 * turns it into a byte body and back. The constructor and setVerifyMessage encode the text as
 * UTF-8 and record its byte count in contentLength. getBytes writes the recipient id, the sender
 * id, that count as an int and then the text bytes. valueOf reads the same order back into the
 * fields and returns this instance. Both ids sit in fixed 32-byte slots, so each must encode to
 * exactly 32 bytes for a body to parse back.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FromRequestFriendMessage extends AbstractMessage {
    private String toAccoutId;
    private String fromAccountId;
    private String verifyMessage;
    /**
     * UTF-8 bytes of verifyMessage. contentLength must equal their count, because getBytes sizes
     * its buffer from contentLength and not from this array.
     */
    private byte[] content;
    private int contentLength;

    public FromRequestFriendMessage() {
    }

    public FromRequestFriendMessage(String toAccoutId, String fromAccountId,
            String verifyMessage) {
        super();
        this.toAccoutId = toAccoutId;
        this.fromAccountId = fromAccountId;
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            contentLength = 0;
        } else {
            contentLength = content.length;
        }
    }

    @Override
    public byte[] getBytes() {
        // 68 is the fixed part: two 32-byte ids plus the 4-byte length. A 5-byte verification text
        // gives a 73-byte body.
        ByteBuffer buffer = ByteBuffer.allocate(68 + contentLength);
        buffer.put(StringUtils.getBytes(toAccoutId, "iso8859-1"));
        buffer.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
        buffer.putInt(contentLength);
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
        byte[] s64 = new byte[64 / 2];
        buffer.get(s64);
        this.toAccoutId = StringUtils.newString(s64, "iso8859-1");
        buffer.get(s64);
        this.fromAccountId = StringUtils.newString(s64, "iso8859-1");
        this.contentLength = buffer.getInt();
        // Rejects a declared length larger than the bytes left, before any array is allocated. For
        // example, a 73-byte body that declares 10 has only 5 bytes remaining, so it throws.
        if (contentLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        this.content = new byte[contentLength];
        buffer.get(content);
        if (content != null) {
            this.verifyMessage = StringUtils.newString(this.content, "UTF-8");
        }
        return this;
    }

    public String getToAccoutId() {
        return toAccoutId;
    }

    public void setToAccoutId(String toAccoutId) {
        this.toAccoutId = toAccoutId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    /**
     * A null argument leaves content as it was, and contentLength is then recomputed from those
     * existing bytes, or set to 0 if there are none.
     */
    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            contentLength = 0;
        } else {
            contentLength = content.length;
        }
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * contentLength is not updated here. Call setContentLength as well so that getBytes allocates
     * room for these bytes.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public int getCommand() {
        return 6144;
    }
}
