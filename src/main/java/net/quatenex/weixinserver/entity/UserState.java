/*
 * User state enumeration, with NORMAL as its only value.
 */
package net.quatenex.weixinserver.entity;

/**
 * 用户状态
 */
public enum UserState {
	NORMAL
}
