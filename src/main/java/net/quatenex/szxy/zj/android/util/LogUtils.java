package net.quatenex.szxy.zj.android.util;

public abstract class LogUtils {
	
	public static void error(Throwable e) {
		com.selmelia.andframe.bigapple.utils.log.LogUtils.e("", e);
	}
	
	public static void error(String message) {
		com.selmelia.andframe.bigapple.utils.log.LogUtils.e(message);
	}
	
	public static void error(String message,  Throwable e) {
		com.selmelia.andframe.bigapple.utils.log.LogUtils.e(message, e);
	}
	
	
	public static void debug(String message) {
		com.selmelia.andframe.bigapple.utils.log.LogUtils.d(message);
	}
	
	public static void info(String message) {
		com.selmelia.andframe.bigapple.utils.log.LogUtils.i(message);
	}
	
	public static void info(String message,  Throwable e) {
		com.selmelia.andframe.bigapple.utils.log.LogUtils.i(message,e);
	}

}
