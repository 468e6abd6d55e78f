/*
 * Mutable holder for a single string, passed in so that a callee can hand a value back through it.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 用于带回一个字符串结果（如设备号）
 */
public class StringWrap {

	private String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
