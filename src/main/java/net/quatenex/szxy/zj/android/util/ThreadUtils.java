/*
 * Runs tasks on a shared pool of five background threads, either at once or after a delay.
 */
package net.quatenex.szxy.zj.android.util;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池
 */
public abstract class ThreadUtils {

	/**
	 * Tasks beyond the five core threads wait in the pool's queue rather than creating more
	 * threads.
	 */
	private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(5);

	/**
	 * 在后台线程中执行
	 */
	public static void excute(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * 延迟delayMillis毫秒后在后台线程中执行
	 */
	public static void schedule(Runnable runnable, long delayMillis) {
		executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
	}
}
