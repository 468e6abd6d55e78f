/*
 * Log request message that takes its body handling from AbstractAcceptMessage and only fixes
 * command 36866.
 */
package net.quatenex.weixinserver.message.help;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * 获取日志消息
 */
public class GetLogMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return 36866;
	}
}
