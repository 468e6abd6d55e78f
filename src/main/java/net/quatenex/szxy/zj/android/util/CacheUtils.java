/*
 * Keeps key-value pairs for the life of the process in a synchronized HashMap. Each single call is
 * synchronized, but a get followed by a put can interleave with other threads. Everything is lost
 * when the process ends.
 */
package net.quatenex.szxy.zj.android.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存，进程内有效
 */
public abstract class CacheUtils {

	private static final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	public static Object getObjectFromCache(String key) {
		return cache.get(key);
	}

	public static void setObjectToCache(String key, Object value) {
		cache.put(key, value);
	}

	public static void clearObjectMemoryCache(String key) {
		cache.remove(key);
	}

	public static void clearAll() {
		cache.clear();
	}
}
