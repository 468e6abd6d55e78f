/*
 * Holds the outcome of an asynchronous task, which cannot change once constructed. getValue and
 * getObject return the same field. That field stays null when the two-argument constructor is
 * used, so callers should check isSuccess before reading it.
 */
package net.quatenex.szxy.zj.android.entity;

/**
 * 异步任务的执行结果：是否成功、提示信息和返回值。
 */
public class Result<T> {

	private boolean success;

	private String message;

	private T value;

	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public Result(boolean success, String message, T value) {
		this.success = success;
		this.message = message;
		this.value = value;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getValue() {
		return value;
	}

	public T getObject() {
		return value;
	}

}
