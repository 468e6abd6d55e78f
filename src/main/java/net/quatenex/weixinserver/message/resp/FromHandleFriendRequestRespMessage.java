/*
 * Result of handling a friend request, carrying one result type, TYPE_SUCCESS or TYPE_FAIL, whose
 * encoding comes from AbstractTypeMessage; this class adds only the constants and its command
 * value.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * FromHandleFriendRequest返回消息体
 * 
 */
public class FromHandleFriendRequestRespMessage extends AbstractTypeMessage {
	// 成功
	public static final int TYPE_SUCCESS = 1;
	// 失败
	public static final int TYPE_FAIL = 2;

	public FromHandleFriendRequestRespMessage() {
		super();
	}

	/**
	 * resultType is handed to the superclass unchanged, so callers pass one of the two constants
	 * above.
	 */
	public FromHandleFriendRequestRespMessage(int resultType) {
		super(resultType);
	}

	@Override
	public int getCommand() {
		return -2147475456;
	}
}
