/*
 * Acknowledges a sent message with a 4-byte target type, TOTYPE_USER or TOTYPE_GROUP, followed by
 * a 32-byte message id that is encoded and decoded in UTF-8.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * ToClientMsg返回消息体
 * 
 */
public class ToClientMsgRespMessage extends AbstractMessage {
	
	public static final int TOTYPE_USER = 1;
	public static final int TOTYPE_GROUP = 2;

	private int toType;//4byte 类型（1:用户、2:群组）
	private String msgId;// 32byte 消息id

	public ToClientMsgRespMessage() {
		super();
	}

	public ToClientMsgRespMessage(int toType, String msgId) {
		super();
		this.toType = toType;
		this.msgId = msgId;
	}

	@Override
	public byte[] getBytes() {
		// The buffer holds exactly 36 bytes; ByteBuffer writes the int big-endian, so TOTYPE_GROUP
		// goes out as 00 00 00 02, followed by the id bytes.
		ByteBuffer buffer = ByteBuffer.allocate(4 + 32);
		buffer.putInt(toType);
		buffer.put(StringUtils.getBytes(msgId, "UTF-8"));

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);

		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] parsedMsgBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(parsedMsgBytes);
		// Any int is accepted here; valueOf does not check the value against the two TOTYPE
		// constants.
		this.toType = buffer.getInt();

		byte[] tmpBytes = new byte[32];
		buffer.get(tmpBytes);
		this.msgId = StringUtils.newString(tmpBytes, "UTF-8");

		return this;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	@Override
	public int getCommand() {
		return -2147479040;
	}
}
