/*
 * Groups static constants for friend-update flags and a blank friend hash; the private constructor
 * blocks instantiation.
 */
package net.quatenex.weixinserver.entity;

public class TypeConstants {
	public static final short IS_NEED_UPDATE_FRIEND_YES = 1;
	public static final short IS_NEED_UPDATE_FRIEND_NO = 2;
	public static final String BLANK_FRIEND_HASH = "00000000000000000000000000000000";

	private TypeConstants() {
	}
}
