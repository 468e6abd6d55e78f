/*
 * Encodes and decodes the friend-query reply: a 2-byte flag, then, only when the flag is
 * ISNEEDUPDATEFRIEND_YES, a 32-byte account id, a 4-byte count and that many 32-byte friend ids,
 * all in ISO-8859-1. getBytes and valueOf follow the same field order, and setFriendAccountIdList
 * keeps the count field in step with the list it stores.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * FromQueryFriend返回消息体
 * 
 */
public class FromQueryFriendRespMessage extends AbstractMessage {
	public static final String BLANK_FRIEND_HASH = "00000000000000000000000000000000";
	// 需要更新好友列表
	public static final int ISNEEDUPDATEFRIEND_YES = 1;
	// 不需要更新好友列表
	public static final int ISNEEDUPDATEFRIEND_NO = 2;

	private short isNeedUpdateFriend;// 2byte 是否需要更新好友列表 1.需要 2.不需要
	private String accountId;// 32byte
	private int friendAccountIdNum;// 4byte
	private List<String> friendAccountIdList = new ArrayList<String>();// 32byte

	@Override
	public byte[] getBytes() {
		// 38 covers the 2-byte flag, the 32-byte account id and the 4-byte count; for example, 3
		// friends give 38 + 96 = 134 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(38 + friendAccountIdList.size() * 32);
		buffer.putShort(isNeedUpdateFriend);
		// With any flag value other than 1, only the two flag bytes are written, and flip() trims
		// the output to 2 bytes.
		if (isNeedUpdateFriend == ISNEEDUPDATEFRIEND_YES) {
			buffer.put(StringUtils.getBytes(accountId, "iso8859-1"));
			buffer.putInt(friendAccountIdNum);

			for (String frdAccountId : friendAccountIdList) {
				buffer.put(StringUtils.getBytes(frdAccountId, "iso8859-1"));
			}
		}

		((Buffer) buffer).flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);

		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] parsedMsgBytes) {
		ByteBuffer buffer = ByteBuffer.wrap(parsedMsgBytes);
		this.isNeedUpdateFriend = buffer.getShort();

		if (isNeedUpdateFriend == ISNEEDUPDATEFRIEND_YES) {
			byte[] tmpBytes = new byte[32];
			buffer.get(tmpBytes);
			this.accountId = StringUtils.newString(tmpBytes, "iso8859-1");

			this.friendAccountIdNum = buffer.getInt();
			// tmpBytes is reused on each pass, and each String is built before the next get
			// overwrites the array; a count larger than the remaining data ends in
			// BufferUnderflowException.
			for (int i = 0; i < friendAccountIdNum; i++) {
				buffer.get(tmpBytes);
				friendAccountIdList.add(StringUtils.newString(tmpBytes, "iso8859-1"));
			}
		}

		return this;
	}

	public short getIsNeedUpdateFriend() {
		return isNeedUpdateFriend;
	}

	public void setIsNeedUpdateFriend(short isNeedUpdateFriend) {
		this.isNeedUpdateFriend = isNeedUpdateFriend;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getFriendAccountIdNum() {
		return friendAccountIdNum;
	}

	public void setFriendAccountIdNum(int friendAccountIdNum) {
		this.friendAccountIdNum = friendAccountIdNum;
	}

	public List<String> getFriendAccountIdList() {
		return friendAccountIdList;
	}

	public void setFriendAccountIdList(List<String> friendAccountIdList) {
		// A null or empty list leaves both the current list and friendAccountIdNum unchanged;
		// otherwise the count is taken from the list size.
		if (friendAccountIdList != null && !friendAccountIdList.isEmpty()) {
			this.friendAccountIdNum = friendAccountIdList.size();
			this.friendAccountIdList = friendAccountIdList;
		}
	}

	@Override
	public int getCommand() {
		return -2147475200;
	}
}
