/*
 * Result of a friend request, holding one result type with one success value and two separate
 * failure values, TYPE_FAIL and TYPE_FAIL2; its encoding is inherited from AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * FromRequestFriend返回消息体
 * 
 */
public class FromRequestFriendRespMessage extends AbstractTypeMessage {
	// 成功
	public static final int TYPE_SUCCESS = 1;
	// 失败
	public static final int TYPE_FAIL = 2;
	// 失败
	public static final int TYPE_FAIL2 = 3;

	public FromRequestFriendRespMessage() {
		super();
	}

	public FromRequestFriendRespMessage(int resultType) {
		super(resultType);
	}

	@Override
	public int getCommand() {
		return -2147477504;
	}
}
