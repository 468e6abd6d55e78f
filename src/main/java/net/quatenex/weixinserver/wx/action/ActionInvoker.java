/*
 * Pairs one message with its context; dealMessage looks up the Action registered for the message's
 * command in ActionMapping and calls it, and if no Action is registered the message is dropped
 * without error.
 */
package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 把消息交给按其command登记的Action处理，未登记的不处理
 */
public class ActionInvoker {

	private final AbstractMessage message;
	private final ActionContext context;

	public ActionInvoker(AbstractMessage message, ActionContext context) {
		this.message = message;
		this.context = context;
	}

	public void dealMessage() {
		Action action = ActionMapping.getAction(message.getCommand());
		// The lookup happens on every call, so an Action registered after this invoker was built
		// is still found.
		if (action != null) {
			action.dealMessage(message, context);
		}
	}
}
