/*
 * Group detail request carrying only a group id, which is converted to and from the message body
 * as ISO-8859-1 text.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

/**
 * 查看群组详情：消息体为 32 字节的群组号，应答为 GroupDetailRespMessage
 */
public class GroupDetailMessage extends AbstractMessage {
	private String groupId;// 32byte 群组号

	public GroupDetailMessage() {
	}

	public GroupDetailMessage(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public byte[] getBytes() {
		// ISO-8859-1 maps each character to one byte, so a 32-character id fills exactly the
		// 32-byte body.
		return StringUtils.getBytes(groupId, "iso8859-1");
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		// Fills this instance from a received body and returns it, so a blank instance can serve
		// as the parser.
		this.groupId = StringUtils.newString(body, "iso8859-1");
		return this;
	}

	public String getGroupId() {
		return groupId;
	}

	@Override
	public int getCommand() {
		return 5632;
	}
}
