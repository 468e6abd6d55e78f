/*
 * Carries an image body keyed by message id: a 32-byte ISO-8859-1 id, a 4-byte length and the raw
 * image bytes. getBytes takes the length from the array itself, while valueOf also records it in
 * imgBytesLength.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageRespMessage extends AbstractMessage {

    private static final Logger log         = LoggerFactory.getLogger(ImageRespMessage.class);

    private String              msgId;
    private int                 imgBytesLength;
    private byte[]              imgBytes;

    public ImageRespMessage() {
    }

    public ImageRespMessage(String msgId, byte[] imgBytes) {
        super();
        this.msgId = msgId;
        this.imgBytes = imgBytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] parsedMsgBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(parsedMsgBytes);
        byte[] tmpBytes = new byte[32];
        buffer.get(tmpBytes);
        this.msgId = StringUtils.newString(tmpBytes, "iso8859-1");

        this.imgBytesLength = buffer.getInt();
        // The declared length must fit in what is left after the 36-byte header; for a 136-byte
        // input, a length of up to 100 is accepted and 101 throws.
        if (this.imgBytesLength < 0 || this.imgBytesLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        tmpBytes = new byte[this.imgBytesLength];
        buffer.get(tmpBytes);
        // The freshly allocated array is stored as is, so imgBytes does not share storage with the
        // parsed input.
        this.imgBytes = tmpBytes;

        return this;
    }

    @Override
    public byte[] getBytes() {
        // 40 gives the 32 + 4 header bytes plus 4 spare; for a 1000-byte image the buffer holds
        // 1040 bytes, and flip() trims the output to 1036.
        ByteBuffer buffer = ByteBuffer.allocate(40 + this.imgBytes.length);
        buffer.put(StringUtils.getBytes(msgId, "iso8859-1"));
        buffer.putInt(this.imgBytes.length);
        buffer.put(imgBytes);

        ((Buffer) buffer).flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        return bytes;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getImgBytesLength() {
        return imgBytesLength;
    }

    public void setImgBytesLength(int imgBytesLength) {
        this.imgBytesLength = imgBytesLength;
    }

    public byte[] getImgBytes() {
        return imgBytes;
    }

    public void setImgBytes(byte[] imgBytes) {
        this.imgBytes = imgBytes;
    }

    @Override
    public int getCommand() {
        return -2147477760;
    }
}
