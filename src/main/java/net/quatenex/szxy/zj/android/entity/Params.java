/*
 * Wraps one untyped value so it can be handed to an asynchronous task as a single argument; the
 * value may be null and can be replaced through the setter.
 */
package net.quatenex.szxy.zj.android.entity;

/**
 * 异步任务的参数。
 */
public class Params {

	private Object object;

	public Params() {
	}

	public Params(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
