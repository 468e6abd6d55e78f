/*
 * Group exit message that supplies only its command code and inherits everything else from
 * AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 退出群组
 */
public class GroupExitMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 5377;
	}
}
