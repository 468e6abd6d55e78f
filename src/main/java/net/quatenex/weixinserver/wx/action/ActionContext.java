/*
 * Holds the fixed login and message ids for one message's handling, plus named parameters that the
 * code handling that message can add and read back.
 */
package net.quatenex.weixinserver.wx.action;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理一条消息时的上下文：登录id、消息id与附带参数
 */
public class ActionContext {

	private final String loginId;
	private final String messageId;
	/**
	 * A plain HashMap, so adding a name twice keeps only the last value, an unknown name reads as
	 * null, and the map is not meant to be shared across threads.
	 */
	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public ActionContext(String loginId, String messageId) {
		this.loginId = loginId;
		this.messageId = messageId;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public String getLoginId() {
		return loginId;
	}

	public String getMessageId() {
		return messageId;
	}
}
