/*
 * Fixed 64-byte body holding an account id and a friend hash of 32 bytes each; getBytes writes
 * them and valueOf reads them back in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Built through the implicit no-arg constructor when AbstractMessage.fromBytes receives command
 * 8448.
 */
public class FromQueryFriendMessage extends AbstractMessage {

    private String accountId;
    private String friendHash;

    @Override
    public byte[] getBytes() {
        // 32*2 = 64
        int length = 32 + 32;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // Account id first, then the hash, matching valueOf. Flip and copy return only the bytes
        // written.
        buffer.put(StringUtils.getBytes(accountId, ISO8859_1));
        buffer.put(StringUtils.getBytes(friendHash, ISO8859_1));
        ((Buffer) buffer).flip();
        byte[] msgBody = new byte[buffer.remaining()];
        buffer.get(msgBody);
        return msgBody;
    }

    @Override
    public AbstractMessage valueOf(byte[] msgBody) {
        // Needs at least 64 bytes; fewer makes buffer.get throw BufferUnderflowException, and any
        // extra bytes are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(msgBody);
        byte[] dst = new byte[32];
        buffer.get(dst);
        accountId = StringUtils.newString(dst, ISO8859_1);
        dst = new byte[32];
        buffer.get(dst);
        friendHash = StringUtils.newString(dst, ISO8859_1);
        return this;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

    @Override
    public int getCommand() {
        return 8448;
    }

}
