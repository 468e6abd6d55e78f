/*
 * Reply message that takes its body handling from AbstractAcceptMessage and only fixes its command
 * at -2147474176.
 */
package net.quatenex.weixinserver.message.share.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * ToClientNewShare返回消息体
 */
public class ToClientNewShareRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return -2147474176;
	}
}
