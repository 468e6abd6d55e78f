/*
 * Shows short or long toasts. The plain methods check the current thread themselves, while the
 * 2Handler methods always post to the given handler.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息。可在任意线程调用：不在界面线程时交给主线程显示。
 */
public abstract class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		display(context, text, Toast.LENGTH_SHORT);
	}

	public static void displayTextLong(Context context, String text) {
		display(context, text, Toast.LENGTH_LONG);
	}

	public static void displayTextShort2Handler(Context context, String text, Handler handler) {
		display2Handler(context, text, Toast.LENGTH_SHORT, handler);
	}

	public static void displayTextLong2Handler(Context context, String text, Handler handler) {
		display2Handler(context, text, Toast.LENGTH_LONG, handler);
	}

	private static void display(Context context, String text, int duration) {
		// On the main thread the toast is shown at once. Otherwise a main-looper Handler is
		// created, so the toast is posted there instead of being built on a thread that may have
		// no looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			display2Handler(context, text, duration, new Handler(Looper.getMainLooper()));
		}
	}

	private static void display2Handler(final Context context, final String text, final int duration, Handler handler) {
		// The toast appears on the handler's looper thread once the post runs, never synchronously
		// inside this call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

}
