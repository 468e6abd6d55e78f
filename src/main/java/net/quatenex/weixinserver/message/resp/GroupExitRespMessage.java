/*
 * Reply message that takes its body handling from AbstractAcceptMessage and only fixes command
 * -2147478271.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * GroupExit返回消息体
 */
public class GroupExitRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return -2147478271;
	}
}
