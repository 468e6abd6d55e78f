/*
 * Acknowledgement with an empty body; only its command value sets it apart from other accept
 * messages.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

/**
 * FromClientMsg返回消息体
 * 
 */
public class FromClientMsgRespMessage extends AbstractAcceptMessage {
	@Override
	public int getCommand() {
		return -2147479296;
	}
}
