/*
 * Reply message that takes its body handling from AbstractAcceptMessage and only fixes command
 * -2147474944.
 */
package net.quatenex.weixinserver.message.share.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * NewClassShare返回消息体
 */
public class NewClassShareRespMessage extends AbstractAcceptMessage {

	@Override
	public int getCommand() {
		return -2147474944;
	}
}
