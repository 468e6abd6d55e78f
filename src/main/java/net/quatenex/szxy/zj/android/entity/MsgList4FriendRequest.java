/*
 * Extends MsgList without adding any fields or methods.
 */
package net.quatenex.szxy.zj.android.entity;

public class MsgList4FriendRequest extends MsgList {

	private static final long serialVersionUID = -6145513755550704017L;

}
