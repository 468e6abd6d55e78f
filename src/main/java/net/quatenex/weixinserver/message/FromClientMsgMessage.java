/*
 * Chat message body whose leading layout matches FromClientMsgExtMessage: toType, a 32-byte toId,
 * msgType, contentLength, content and, for non-TEXT types, a 2-byte format length and the format.
 * A trailing 32-byte sender id is optional. getBytes writes it only when it is set, and valueOf
 * reads it only when the body runs past the fixed part, so bodies built by either constructor
 * decode.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

public class FromClientMsgMessage extends AbstractMessage {

    private int toType;
    private String toId;

    private int msgType; // 消息类型
    private int contentLength;
    private byte[] content;
    private String fileFormat;
    private short fileFormatLength;

    // 消息加包头
    private String fromAccountId;

    /**
     * Leaves fromAccountId null, so getBytes produces a body without the trailing id.
     */
    @Deprecated
    public FromClientMsgMessage(ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat) {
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
    }

    /**
     * Null content becomes length 0, and a null or empty fileFormat becomes an empty string, so
     * the length fields match what getBytes writes.
     */
    public FromClientMsgMessage(String fromAccountId, ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat) {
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
    }

    @Override
    public byte[] getBytes() {
        // Reserves 32 bytes for the sender id and 2 for the format length even when neither is
        // written; only the written bytes are returned. For example, TEXT with 5 content bytes
        // gives 49 bytes without a sender and 81 with one.
        int length = 4 + 32 + 4 + 4 + contentLength + (2 + fileFormatLength);
        length += 32;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putInt(toType);
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, ISO8859_1));
        buffer.putInt(msgType);
        buffer.putInt(contentLength);
        if (content != null) buffer.put(content);
        if (msgType != MsgType.TEXT.getValue()) {
            buffer.putShort((short) fileFormat.length());
            buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, ISO8859_1));
        }
        // Without a sender the body ends right after the content or format, which is how valueOf
        // tells the two forms apart.
        if (fromAccountId != null)
            buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, ISO8859_1));
        ((Buffer) buffer).flip();
        byte[] msgBody = new byte[buffer.remaining()];
        buffer.get(msgBody);
        return msgBody;
    }

    /**
     * No-arg constructor that AbstractMessage.fromBytes instantiates for command 4352 before
     * calling valueOf.
     */
    public FromClientMsgMessage() {

    }

    @Override
    public AbstractMessage valueOf(byte[] msgBody) {
        ByteBuffer backend = ByteBuffer.wrap(msgBody);
        this.toType = backend.getInt();
        this.toId = this.getString(backend, 32);
        this.msgType = backend.getInt();
        this.contentLength = backend.getInt();
        this.content = this.getBytes(backend, this.contentLength);
        // the sender account id is only present when the body is longer than the fixed part
        if (msgType != MsgType.TEXT.getValue()) {
            this.fileFormatLength = backend.getShort();
            this.fileFormat = this.getString(backend, this.fileFormatLength);
            // The fixed part includes the format. Format "jpg" with 10 content bytes gives
            // 4+32+4+4+10+2+3 = 59, so a 91-byte body carries the sender id and a 59-byte body
            // leaves it null.
            if (msgBody.length > 4 + 32 + 4 + 4 + contentLength + (2 + fileFormatLength)) {
                this.fromAccountId = this.getString(backend, 32);
            }
        } else {

            // TEXT has no format field, so the fixed part is 44 bytes plus content. A body that is
            // longer by fewer than 32 bytes makes getString throw BufferUnderflowException.
            if (msgBody.length > 4 + 32 + 4 + 4 + contentLength) {
                this.fromAccountId = this.getString(backend, 32);
            }
        }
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

    @Override
    public int getCommand() {
        return 4352;
    }
}
