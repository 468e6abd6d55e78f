package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 查看群组详情
 */
public class GroupDetailMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 5632;
	}
}
