/*
 * Shows and hides progress dialogs, and lets unrelated code reach the dialog currently shown for
 * an activity. The static map holds an instance only from its show until its dismiss. So instance
 * returns that shown instance, or a new unregistered one when nothing is showing.
 */
package net.quatenex.szxy.zj.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 进度框工具：静态的创建/关闭，以及按界面保存一个进度框的 instance(activity)。
 */
public class ProgressDialogUtil {

	/**
	 * Every access holds the class lock, either through the synchronized static method or an
	 * explicit block.
	 */
	private static final Map<Activity, ProgressDialogUtil> instances = new HashMap<Activity, ProgressDialogUtil>();

	private Activity activity;

	private ProgressDialog progressDialog;

	private ProgressDialogUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 同一个界面多次调用得到同一个实例，dismiss 能关掉 show 打开的进度框。
	 */
	public static synchronized ProgressDialogUtil instance(Activity activity) {
		ProgressDialogUtil instance = instances.get(activity);
		if (instance == null) {
			instance = new ProgressDialogUtil(activity);
		}
		return instance;
	}

	public void show(String message) {
		// show must run before dismiss so that progressDialog is set when dismiss posts it.
		progressDialog = createAndShow(activity, message);
		synchronized (ProgressDialogUtil.class) {
			instances.put(activity, this);
		}
	}

	public void dismiss(Handler handler) {
		synchronized (ProgressDialogUtil.class) {
			// Only the instance currently registered removes the entry, so dismissing an older
			// instance does not unregister a newer one shown for the same activity.
			if (instances.get(activity) == this) {
				instances.remove(activity);
			}
		}
		dismis(progressDialog, handler);
	}

	public static ProgressDialog createAndShow(Context context) {
		return createAndShow(context, "加载中...");
	}

	public static ProgressDialog createAndShow(Context context, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 可在工作线程中调用，通过 handler 回到界面线程关闭。
	 */
	public static void dismis(final ProgressDialog progressDialog, Handler handler) {
		// The dialog is dismissed on whatever thread owns handler's looper, which is normally the
		// main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

}
