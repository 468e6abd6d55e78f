/*
 * Two paging events, each tied to a fixed int code (1 and 2) that getValue returns.
 */
package net.quatenex.weixinserver.entity;

/**
 * 图文消息事件类型
 *
 */
public enum EventTypeEnum {
	/**
	 * 点击向上翻页
	 */
	PAGE_UP(1),
	/**
	 * 点击向下翻页
	 */
	PAGE_DOWN(2);

	private int name;

	private EventTypeEnum(int i) {
		this.name = i;
	}

	public int getValue() {
		return this.name;
	}
}
