/*
 * Encodes and decodes a fixed 33-byte body: one byte for the recipient type followed by a 32-byte
 * message id. getBytes narrows the ToType value to a byte and writes the id with ISO-8859-1.
 * valueOf maps the first byte back through ToType.valueOf and reads the next 32 bytes as the id.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.ToType;

public class ImageMessage extends AbstractMessage {

    private ToType toType;
    private String msgId;

    public ImageMessage() {
    }

    public ImageMessage(ToType toType, String msgId) {
        super();
        this.toType = toType;
        this.msgId = msgId;
    }

    @Override
    public byte[] getBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(1 + 64 / 2);
        buffer.put((byte) toType.getValue());
        // msgId must encode to 32 bytes. A longer id overflows the 33-byte buffer, and a shorter
        // one yields a body that valueOf cannot read in full.
        buffer.put(StringUtils.getBytes(msgId, "iso8859-1"));
        ((Buffer) buffer).flip();

        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buffer = ByteBuffer.wrap(body);
        toType = ToType.valueOf(buffer.get());
        byte[] s64 = new byte[32];
        buffer.get(s64);
        this.msgId = StringUtils.newString(s64, "iso8859-1");
        return this;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public ToType getToType() {
        return toType;
    }

    public void setToType(ToType toType) {
        this.toType = toType;
    }

    @Override
    public int getCommand() {
        return 5888;
    }
}
