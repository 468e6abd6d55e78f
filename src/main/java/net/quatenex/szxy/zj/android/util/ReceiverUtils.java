/*
 * Null-tolerant helpers that register a broadcast receiver for a single action and unregister it;
 * a null receiver makes either call do nothing.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverUtils {
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter(action);
			context.registerReceiver(receiver, filter);
		}
	}
}
