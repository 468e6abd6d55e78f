/*
 * Reply message that takes its body handling from AbstractAcceptMessage and only fixes command
 * -2147446783.
 */
package net.quatenex.weixinserver.message.help;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * FromWeixinHelp返回消息体
 */
public class FromWeixinHelpRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return -2147446783;
	}
}
