/*
 * Forwards a friend request to its target, carrying only the requester's account id as a single
 * 32-byte UTF-8 field.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * ToRequestFriend返回消息体
 * 
 */
public class ToRequestFriendRespMessage extends AbstractMessage {
	private String requestAccountId;// 32byte 添加好友请求的用户accountId

	public ToRequestFriendRespMessage() {

	}

	public ToRequestFriendRespMessage(String requestAccountId) {
		super();
		this.requestAccountId = requestAccountId;
	}

	@Override
	public byte[] getBytes() {
		// The body is the id bytes alone; an id longer than 32 UTF-8 bytes does not fit the
		// 32-byte buffer, and flip() trims a shorter one.
		ByteBuffer buffer = ByteBuffer.allocate(32);
		buffer.put(StringUtils.getBytes(requestAccountId, "UTF-8"));
		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);

		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] parsedMsgBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(parsedMsgBytes);

		byte[] tmpBytes = new byte[32];
		// Exactly 32 bytes are read; input shorter than that throws BufferUnderflowException, and
		// any extra bytes are ignored.
		buffer.get(tmpBytes);
		this.requestAccountId = StringUtils.newString(tmpBytes, "UTF-8");

		return this;
	}

	public String getRequestAccountId() {
		return requestAccountId;
	}

	public void setRequestAccountId(String requestAccountId) {
		this.requestAccountId = requestAccountId;
	}

	@Override
	public int getCommand() {
		return -2147477248;
	}
}
