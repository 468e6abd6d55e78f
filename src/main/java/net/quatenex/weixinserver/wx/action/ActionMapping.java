/*
 * Process-wide static registry from command to Action, held in a ConcurrentHashMap so that
 * registration and lookup may run on different threads; putting a command again replaces its
 * Action.
 */
package net.quatenex.weixinserver.wx.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * command与处理它的Action的对应关系
 */
public class ActionMapping {

	/**
	 * ConcurrentHashMap rejects null, so putAction with a null action throws NullPointerException,
	 * and getAction returns null for a command that was never put.
	 */
	private static final Map<Integer, Action> actions = new ConcurrentHashMap<Integer, Action>();

	public static void putAction(int command, Action action) {
		actions.put(command, action);
	}

	public static Action getAction(int command) {
		return actions.get(command);
	}
}
