/*
 * Encodes and decodes group details in a fixed order: a 32-byte group id, a 2-byte name length,
 * the UTF-8 name, a 32-byte member hash, a 2-byte member count and one 32-byte account id per
 * member. getBytes derives both length fields from the name bytes and the list, while valueOf
 * stores them in groupNameLength and memberCount as read. The constructor sets neither length
 * field, so both stay zero until valueOf runs.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * GroupDetail返回消息体
 * 
 */
public class GroupDetailRespMessage extends AbstractMessage {
	private String groupId;// 32byte 群组号
	private short groupNameLength;// 2byte
	private String groupName;// 群组名称
	private String groupMemberHash;// 32byte 群成员hash
	private short memberCount;// 2byte 群成员个数
	private List<String> memberAccountIds;// 群成员列表

	public GroupDetailRespMessage() {
		super();
	}

	public GroupDetailRespMessage(String groupId, String groupName, String groupMemberHash, List<String> memberAccountIds) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupMemberHash = groupMemberHash;
		this.memberAccountIds = memberAccountIds;
	}

	@Override
	public byte[] getBytes() {
		byte[] groupNameBytes = StringUtils.getBytes(groupName, "UTF-8");
		// 170 leaves room for 32 id + 2 length + 32 hash + 2 count, which is 68, plus 102 bytes
		// of spare room; the UTF-8 group name bytes are added on top of that.
		ByteBuffer buffer = ByteBuffer.allocate(170 + groupNameBytes.length + memberAccountIds.size() * 32);
		buffer.put(StringUtils.getBytes(groupId, "iso8859-1"));
		// The length is cast to short, so it matches what valueOf reads back only while the name
		// encodes to at most 32767 bytes.
		buffer.putShort((short) groupNameBytes.length);
		buffer.put(groupNameBytes);
		buffer.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		// Example: three members make this count 3 and append 96 bytes, for 68 + name bytes + 96
		// in total after flip().
		buffer.putShort((short) memberAccountIds.size());

		for (String memberAccountId : memberAccountIds) {
			buffer.put(StringUtils.getBytes(memberAccountId, "iso8859-1"));
		}

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);

		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] parsedMsgBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(parsedMsgBytes);
		byte[] tmpBytes = new byte[32];
		buffer.get(tmpBytes);
		this.groupId = StringUtils.newString(tmpBytes, "iso8859-1");

		this.groupNameLength = buffer.getShort();
		// A negative or oversized length is rejected before the array is allocated, so a corrupt
		// header cannot request a negative-size or oversized array.
		if (this.groupNameLength < 0 || this.groupNameLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}

		tmpBytes = new byte[this.groupNameLength];
		buffer.get(tmpBytes);
		this.groupName = StringUtils.newString(tmpBytes, "UTF-8");

		tmpBytes = new byte[32];
		buffer.get(tmpBytes);
		this.groupMemberHash = StringUtils.newString(tmpBytes, "iso8859-1");

		// A negative count skips the loop and leaves an empty list; a count beyond the remaining
		// data ends in BufferUnderflowException from get.
		this.memberCount = buffer.getShort();
		// A fresh list replaces any earlier one, so parsing twice does not accumulate members.
		this.memberAccountIds = new ArrayList<String>();
		for (int i = 0; i < memberCount; i++) {
			tmpBytes = new byte[32];
			buffer.get(tmpBytes);

			memberAccountIds.add(StringUtils.newString(tmpBytes, "iso8859-1"));
		}

		return this;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public void setMemberAccountIds(List<String> memberAccountIds) {
		this.memberAccountIds = memberAccountIds;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public short getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public short getGroupNameLength() {
		return groupNameLength;
	}

	public void setGroupNameLength(short groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMemberAccountIds() {
		return memberAccountIds;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public int getCommand() {
		return -2147478016;
	}
}
