/*
 * Thin static wrappers over android.util.Log that write error, debug and info messages under one
 * shared tag, so all of the app's output can be filtered together.
 */
package net.quatenex.szxy.zj.android.util;

import android.util.Log;

public abstract class LogUtils {

	private static final String TAG = "szxy";
	
	public static void error(Throwable e) {
		// An empty message is passed, so only the throwable's stack trace carries any information.
		Log.e(TAG, "", e);
	}
	
	public static void error(String message) {
		Log.e(TAG, message);
	}
	
	public static void error(String message,  Throwable e) {
		Log.e(TAG, message, e);
	}
	
	
	public static void debug(String message) {
		Log.d(TAG, message);
	}
	
	public static void info(String message) {
		Log.i(TAG, message);
	}
	
	public static void info(String message,  Throwable e) {
		Log.i(TAG, message,e);
	}

}
