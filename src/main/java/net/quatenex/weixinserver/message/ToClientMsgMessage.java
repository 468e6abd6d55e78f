/*
 * Converts a message addressed to a client into a byte body and back, with a layout that depends
 * on two fields. The fields go in a fixed order: sender id, toType int, group id, a member hash
 * only when toType equals ToType.GROUP, msgType int, content length and bytes, and a
 * short-prefixed file format only when msgType is not MsgType.TEXT. After these come the send time
 * as epoch milliseconds, the message id and the recipient id. Id and hash fields are 32 bytes
 * each. valueOf applies the same two conditions while reading, so writer and reader must agree on
 * toType and msgType for the offsets to line up.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

/**
 * 下行消息
 */
public class ToClientMsgMessage extends AbstractMessage {

    private String fromAccountId;
    private int toType;
    private String groupId;
    private String groupMemberHash;
    private int msgType;
    private int contentLength;
    private byte[] content;
    private String fileFormat;
    private short fileFormatLength;
    private Date sendTime;
    private String msgId;
    private String toAccountId;

    public ToClientMsgMessage(String toAccountId, String fromAccountId, int toType, String groupId,
            String groupMemberHash, int msgType, byte[] content, String fileFormat,
            Date sendTime, String msgId) {
        super();
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.groupId = groupId;
        this.groupMemberHash = groupMemberHash;
        this.msgType = msgType;
        if (content == null) {
            this.contentLength = 0;
        } else {
            this.contentLength = content.length;
        }
        this.content = content;
        // commons-lang defaultIfEmpty turns null or empty into "", so fileFormat is never null
        // after this constructor and getBytes can take its length.
        this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
        this.fileFormatLength = (short) this.fileFormat.length();
        this.sendTime = sendTime;
        this.msgId = msgId;
        this.toAccountId = toAccountId;
    }

    public ToClientMsgMessage() {
    }

    @Override
    public byte[] getBytes() {
        // 148 covers the fields that are always present (32 + 4 + 32 + 4 + 4 + 8 + 32 + 32). The
        // extra 32 covers the optional member hash, and the last term covers the optional format
        // plus its 2-byte prefix, so the buffer fits the largest layout. A group message with 100
        // content bytes and the format "jpg" writes 148 + 32 + 100 + 2 + 3 = 285 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(contentLength + 148 + 32
                + ((fileFormat == null ? 0 : fileFormat.length()) + 2));
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
        buffer.putInt(toType);
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(groupId, "iso8859-1"));
        if (toType == ToType.GROUP.getValue()) {
            buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(groupMemberHash, "iso8859-1"));
        }
        buffer.putInt(msgType);
        buffer.putInt(contentLength);
        // Skipping the write at zero length lets content be null for empty messages.
        if (contentLength > 0) {
            buffer.put(content);
        }
        // With the no-arg constructor, fileFormat stays null until it is set. Non-TEXT messages
        // therefore need setFileFormat before getBytes.
        if (msgType != MsgType.TEXT.getValue()) {
            buffer.putShort((short) fileFormat.length());
            buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
        }
        buffer.putLong(sendTime.getTime());
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(msgId, "iso8859-1"));
        buffer.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toAccountId, "iso8859-1"));

        ((Buffer) buffer).flip();
        // The flipped buffer holds only the written bytes. A one-to-one text message with 10
        // content bytes allocates 148 + 32 + 10 + 2 = 192 bytes but returns 158.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buffer = ByteBuffer.wrap(body);

        this.fromAccountId = getString(buffer, 32);
        this.toType = buffer.getInt();
        this.groupId = getString(buffer, 32);
        if (toType == ToType.GROUP.getValue()) {
            groupMemberHash = getString(buffer, 32);
        }
        this.msgType = buffer.getInt();
        this.contentLength = buffer.getInt();
        // A zero length leaves content as it was (null on a fresh instance) rather than setting an
        // empty array.
        if (contentLength > 0) {
            // Rejects a declared content length that exceeds the remaining bytes, before the array
            // is allocated.
            if (contentLength > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] content = new byte[contentLength];
            buffer.get(content);
            this.content = content;
        }
        // For TEXT messages, fileFormat and fileFormatLength keep their previous values, which are
        // null and 0 on a fresh instance.
        if (msgType != MsgType.TEXT.getValue()) {
            this.fileFormatLength = buffer.getShort();
            this.fileFormat = getString(buffer, fileFormatLength);
        }
        long time = buffer.getLong();
        // Rebuilt from the epoch milliseconds that getBytes wrote with getTime.
        this.sendTime = new Date(time);
        this.msgId = getString(buffer, 32);
        this.toAccountId = getString(buffer, 32);
        return this;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public void setGroupMemberHash(String groupMemberHash) {
        this.groupMemberHash = groupMemberHash;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    /**
     * getBytes both sizes its buffer and decides whether to write content from this value, so it
     * must match content's length whenever setContent changes the bytes.
     */
    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

    @Override
    public int getCommand() {
        return 4608;
    }
}
