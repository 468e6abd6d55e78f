/*
 * Wraps another message for relaying between users: the original command, an optional sender name,
 * the recipient name and the original body. retBody writes a four-byte big-endian command, two
 * length-prefixed GBK names and then the untouched original body. decodeBody reads them in the
 * same order and takes whatever bytes remain as the original body.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.base.wpcf.util.Tools;

import java.nio.ByteBuffer;

/**
 * 消息转发与被转发
 * */
public class ForwardMessage extends AbstractMessage {
    private static final long serialVersionUID = -1899663366598714377L;

    private int originalCommand;

    private int fromUserNameLength;

    private String fromUserName;

    private int toUserNameLength;

    private String toUserName;

    private byte[] originalBody;

    public int getOriginalCommand() {
        return originalCommand;
    }

    public void setOriginalCommand(int originalCommand) {
        this.originalCommand = originalCommand;
    }

    public int getFromUserNameLength() {
        return fromUserNameLength;
    }

    public void setFromUserNameLength(int fromUserNameLength) {
        this.fromUserNameLength = fromUserNameLength;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getToUserNameLength() {
        return toUserNameLength;
    }

    public void setToUserNameLength(int toUserNameLength) {
        this.toUserNameLength = toUserNameLength;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public byte[] getOriginalBody() {
        return originalBody;
    }

    public void setOriginalBody(byte[] originalBody) {
        this.originalBody = originalBody;
    }

    @Override
    public String toString() {
        return "Forward" + "\t" + Tools.toHexString(getSequence()) + "\t" + originalCommand + "\t" + fromUserName
                + "\t" + toUserName;
    }

    @Override
    protected byte[] retBody() {
        // The 200 spare bytes must cover the four-byte command, both length bytes and both encoded
        // names.
        ByteBuffer bb = ByteBuffer.allocate(originalBody.length + 200);

        bb.putInt(originalCommand);
        // A null sender is sent as length 0, and decodeBody then leaves fromUserName null.
        if (fromUserName == null) {
            bb.put((byte) 0x00);
        } else {
            byte[] temp = StringUtils.getBytes(getFromUserName(), "GBK");
            bb.put((byte) temp.length);
            bb.put(temp);
        }

        // Unlike the sender, the recipient field has no null branch, and decodeBody always reads
        // it, even at length 0.
        byte[] b = StringUtils.getBytes(getToUserName(), "GBK");
        bb.put((byte) b.length);
        bb.put(b);

        // originalBody has no length prefix, so it must stay the last field; decodeBody takes all
        // remaining bytes for it.
        bb.put(originalBody);

        byte[] bas = new byte[bb.position()];

        bb.flip();
        bb.get(bas);

        bb.clear();

        return bas;
    }

    @Override
    protected void decodeBody(byte[] body) throws DecoderException {
        ByteBuffer bb = ByteBuffer.wrap(body);

        // For example, command 5 is read from the bytes 00 00 00 05 before the sender length byte.
        this.originalCommand = bb.getInt();
        this.fromUserNameLength = bb.get();
        if (fromUserNameLength > 0) {
            byte[] tempFromUserName = new byte[fromUserNameLength];
            bb.get(tempFromUserName);
            fromUserName = Tools.trim(tempFromUserName);
        }

        this.toUserNameLength = bb.get();
        byte[] tempToUserName = new byte[toUserNameLength];
        bb.get(tempToUserName);
        setToUserName(Tools.trim(tempToUserName));

        byte[] tempBody = new byte[bb.remaining()];
        bb.get(tempBody);
        setOriginalBody(tempBody);
        bb.clear();
    }

    @Override
    protected int retCommand() {
        return 0x00000005;
    }

}
