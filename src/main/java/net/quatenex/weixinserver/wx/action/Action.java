/*
 * A message handler: ActionInvoker finds it in ActionMapping by the message's command and hands it
 * the message together with its ActionContext.
 */
package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 按command登记到ActionMapping的消息处理
 */
public interface Action {

	public void dealMessage(AbstractMessage message, ActionContext context);
}
