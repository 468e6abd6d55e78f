/*
 * Chat message body that carries a sender account id and a message id after the payload. The order
 * is toType (4 bytes), toId (32), msgType (4), contentLength (4), content, then, for non-TEXT
 * types only, a 2-byte format length and the format, then fromAccountId (32) and msgId (32).
 * getBytes writes this order and valueOf reads it back in the same order, so both must change
 * together.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

public class FromClientMsgExtMessage extends AbstractMessage {

    private int toType;
    private String toId;
    private int msgType; // 消息类型
    private int contentLength;
    private byte[] content;
    private String fileFormat;
    private short fileFormatLength;

    // 消息加包头，新增来源人和唯一id
    private String fromAccountId;
    private String msgId;

    /**
     * Null content is kept as null with length 0, and a null or empty fileFormat becomes an empty
     * string, so getBytes writes a zero-length format for non-TEXT types.
     */
    public FromClientMsgExtMessage(String msgId, String fromAccountId, ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat) {
        this.toType = toType.getValue();
        this.toId = toId;
        this.msgType = msgType.getValue();
        if (content == null) {
            this.contentLength = 0;
        } else {
            this.contentLength = content.length;
        }
        this.content = content;
        this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
        this.fileFormatLength = (short) this.fileFormat.length();
        this.fromAccountId = fromAccountId;
        this.msgId = msgId;
    }

    // 仅生成消息的body
    @Override
    public byte[] getBytes() {
        // Capacity always reserves the 2-byte format length, even for TEXT, plus 64 bytes for the
        // two trailing ids; the flip and copy below drop the unused part. For example, TEXT with 5
        // content bytes and 32-byte ids gives capacity 115 and a 113-byte body.
        int length = 4 + 32 + 4 + 4 + contentLength + (2 + fileFormatLength);
        length += 64;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putInt(toType);
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, ISO8859_1));
        buffer.putInt(msgType);
        buffer.putInt(contentLength);
        if (content != null) {
            buffer.put(content);
        }
        if (msgType != MsgType.TEXT.getValue()) {
            buffer.putShort((short) fileFormat.length());
            buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, ISO8859_1));
        }
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, ISO8859_1));
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(msgId, ISO8859_1));
        ((Buffer) buffer).flip();
        byte[] msgBody = new byte[buffer.remaining()];
        buffer.get(msgBody);
        return msgBody;
    }

    /**
     * No-arg constructor that AbstractMessage.fromBytes instantiates for command 4353 before
     * calling valueOf.
     */
    public FromClientMsgExtMessage() {

    }

    @Override
    public AbstractMessage valueOf(byte[] msgBody) {
        ByteBuffer backend = ByteBuffer.wrap(msgBody);
        this.toType = backend.getInt();
        this.toId = this.getString(backend, 32);
        this.msgType = backend.getInt();
        this.contentLength = backend.getInt();
        // The inherited helper bounds-checks the length read from the body, so a negative or
        // oversized contentLength throws BufferUnderflowException.
        this.content = this.getBytes(backend, this.contentLength);
        // For TEXT no format field is read, so fileFormatLength and fileFormat keep their
        // defaults, 0 and null.
        if (msgType != MsgType.TEXT.getValue()) {
            this.fileFormatLength = backend.getShort();
            this.fileFormat = this.getString(backend, this.fileFormatLength);
        }

        // Both trailing ids are read with no length test, so a body that lacks them throws
        // BufferUnderflowException.
        this.fromAccountId = this.getString(backend, 32);
        this.msgId = this.getString(backend, 32);
        return this;
    }

    public MsgType getMsgType() {
        return MsgType.valueOf(msgType);
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public ToType getToType() {
        return ToType.valueOf(toType);
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public short getFileFormatLength() {
        return fileFormatLength;
    }

    public void setFileFormatLength(short fileFormatLength) {
        this.fileFormatLength = fileFormatLength;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        return 4353;
    }

}
