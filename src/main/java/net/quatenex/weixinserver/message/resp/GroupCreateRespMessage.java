/*
 * Carries the group-creation result: a 1-byte success flag and, only on success, the 32-byte group
 * id and the 32-byte member hash in ISO-8859-1. valueOf reads the fields back in the same order
 * that getBytes writes them.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * GroupCreate返回消息体
 * 
 */
public class GroupCreateRespMessage extends AbstractMessage {
	private boolean success;// 1byte 是否创建成功
	private String groupId;// 32byte 群组号
	private String groupMemberHash;// 32byte 群成员Hash

	public GroupCreateRespMessage() {
		super();
	}

	public GroupCreateRespMessage(boolean success, String groupId, String groupMemberHash) {
		super();
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
	}

	@Override
	public byte[] getBytes() {
		// 80 exceeds the largest body of 1 + 32 + 32 = 65 bytes; flip() then trims the result to
		// 65 bytes on success or to 1 byte on failure.
		ByteBuffer buffer = ByteBuffer.allocate(80);
		buffer.put(this.success ? (byte) 1 : (byte) 0);

		if (this.success) {
			buffer.put(StringUtils.getBytes(groupId, "iso8859-1"));
			buffer.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		}

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);

		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] parsedMsgBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(parsedMsgBytes);
		// Any byte other than 1 counts as failure, and the two string fields then keep whatever
		// values they held before.
		this.success = (buffer.get() == (byte) 1);

		if (this.success) {
			byte[] tmpBytes = new byte[32];
			buffer.get(tmpBytes);
			// valueOf reads fixed 32-byte slices, so each value written by getBytes must encode to
			// exactly 32 ISO-8859-1 bytes for the two methods to agree.
			this.groupId = StringUtils.newString(tmpBytes, "iso8859-1");

			tmpBytes = new byte[32];
			buffer.get(tmpBytes);
			this.groupMemberHash = StringUtils.newString(tmpBytes, "iso8859-1");
		}

		return this;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public int getCommand() {
		return -2147478272;
	}
}
