/*
 * Shows simple AlertDialogs with one or two buttons. Every method except displayAlert2Handler
 * builds and shows the dialog on the calling thread, which must be the UI thread, and context must
 * be a live activity.
 */
package net.quatenex.szxy.zj.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public abstract class AlertDialogUtils {

	public static void displayAlert(Context context, String title, String message, String buttonText) {
		// A null click listener means the button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null)
				.show();
	}

	/**
	 * 可在工作线程中调用，通过 handler 回到界面线程显示。
	 */
	public static void displayAlert2Handler(final Context context, final String title, final String message,
			final String buttonText, Handler handler) {
		// The handler decides which thread runs the dialog code, so it must be bound to the main
		// looper. The context must still be a live activity when the runnable runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				displayAlert(context, title, message, buttonText);
			}
		});
	}

	public static void displayAlert4SingleButton(Context context, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener)
				.show();
	}

	public static void displayAlert4Choice(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		// Either listener may be null, in which case that button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

}
