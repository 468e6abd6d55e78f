/*
 * Help request message that takes its body handling from AbstractAcceptMessage and only fixes
 * command 36865.
 */
package net.quatenex.weixinserver.message.help;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 求助消息
 */
public class FromWeixinHelpMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 36865;
	}
}
