/*
 * Fixed-layout body holding a 4-byte handle code followed by two 32-byte account ids, 68 bytes
 * when each id contributes 32 bytes. getBytes writes and valueOf reads the fields in the same
 * order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Has only the implicit no-arg constructor, which AbstractMessage.fromBytes instantiates for
 * command 8192.
 */
public class FromHandleFriendRequestMessage extends AbstractMessage {

    private int handleCode;
    private String accountId;
    private String fromAccountId;

    @Override
    public byte[] getBytes() {
        // 4 + 32*2 = 68
        int length = 4 + 32 + 32;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // Write order must match the reads in valueOf. Flip and copy return only what was actually
        // written.
        buffer.putInt(handleCode);
        buffer.put(StringUtils.getBytes(accountId, ISO8859_1));
        buffer.put(StringUtils.getBytes(fromAccountId, ISO8859_1));
        ((Buffer) buffer).flip();
        byte[] msgBody = new byte[buffer.remaining()];
        buffer.get(msgBody);
        return msgBody;
    }

    @Override
    public AbstractMessage valueOf(byte[] msgBody) {
        // Uses plain ByteBuffer.get without the inherited bounds check. A body shorter than 68
        // bytes throws BufferUnderflowException, which fromBytes logs and turns into null; bytes
        // past 68 are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(msgBody);
        handleCode = buffer.getInt();
        byte[] dst = new byte[32];
        buffer.get(dst);
        accountId = StringUtils.newString(dst, ISO8859_1);
        dst = new byte[32];
        buffer.get(dst);
        fromAccountId = StringUtils.newString(dst, ISO8859_1);
        return this;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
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

    @Override
    public int getCommand() {
        return 8192;
    }

}
