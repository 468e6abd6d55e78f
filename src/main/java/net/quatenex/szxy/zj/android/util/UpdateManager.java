/*
 * Holds one APK address and save path, and drives a download across three threads. Dialogs are
 * posted to the main looper, the transfer runs on a new Thread, and its outcome is posted back to
 * the main thread to install or to report cancellation. apkUrl and savePath must be set, by the
 * three-argument constructor or doUpdate, before downloadAndInstallApk runs. The listener hears of
 * both a declined update and a failed download through the same cancel path.
 */
package net.quatenex.szxy.zj.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.zj.android.common.Constants;

/**
 * 下载并安装APK。doUpdate 先提示更新内容，确定后下载安装，取消（或下载失败）时通知 UpdateCancelListener；
 * downloadAndInstallApk 直接下载安装。对话框都在界面线程显示，可在任意线程调用。
 */
public class UpdateManager {

	private Context context;

	private String apkUrl;

	private String savePath;

	private UpdateCancelListener updateCancelListener;

	/**
	 * Bound to the main looper, so every post from this class runs on the main thread whatever
	 * thread called in.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * @param savePath
	 *            保存路径，为 null 时存到 Constants.UPDATE_APK_PATH 下，文件名取自下载地址
	 */
	public UpdateManager(Context context, String apkUrl, String savePath) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.savePath = savePathOrDefault(savePath, apkUrl);
	}

	private static String savePathOrDefault(String savePath, String url) {
		// With a URL ending in /files/app-2.apk and no savePath, the file becomes
		// Constants.UPDATE_APK_PATH plus app-2.apk. A URL with no slash keeps the whole string,
		// since lastIndexOf gives -1 and substring starts at 0.
		return savePath != null ? savePath : Constants.UPDATE_APK_PATH + url.substring(url.lastIndexOf('/') + 1);
	}

	public void setUpdateCancelListener(UpdateCancelListener updateCancelListener) {
		this.updateCancelListener = updateCancelListener;
	}

	public void doUpdate(String downloadUrl, String savePath, final String updateText) {
		// The fields are set before the post, so the dialog's update button downloads the new
		// address.
		this.apkUrl = downloadUrl;
		this.savePath = savePathOrDefault(savePath, downloadUrl);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is not cancelable, so it closes only through one of its two buttons.
				// Every outcome therefore reaches either a download or cancel.
				new AlertDialog.Builder(context).setTitle("软件更新").setMessage(updateText).setCancelable(false)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadAndInstallApk();
							}
						}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancel();
							}
						}).show();
			}
		});
	}

	public void downloadAndInstallApk() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("正在下载...");
				progressDialog.setCancelable(false);
				progressDialog.show();

				// The network read must stay off the main thread, so it gets its own thread, and
				// only UI changes are posted back.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean success = download(progressDialog);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								if (success) {
									install();
								} else {
									ToastUtils.displayTextShort(context, "下载失败");
									cancel();
								}
							}
						});
					}
				}).start();
			}
		});
	}

	private boolean download(final ProgressDialog progressDialog) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(apkUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 counts as a failed download.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.error("下载失败：" + apkUrl + "，" + connection.getResponseCode());
				return false;
			}
			// This is -1 when the server sends no length. Progress updates are then skipped below,
			// but the file still downloads.
			final int total = connection.getContentLength();
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					// The long multiply prevents overflow on large files: at 30,000,000 bytes,
					// count * 100 would exceed the int range. Posting only when the percent
					// changes caps the updates at about 100 per download.
					final int percent = (int) (count * 100L / total);
					if (percent == lastPercent) {
						continue;
					}
					lastPercent = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(percent);
						}
					});
				}
			}
			return true;
		} catch (Exception e) {
			// Any URL or I/O error ends as false, which the caller turns into a toast and a cancel
			// event.
			LogUtils.error("下载失败：" + apkUrl, e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
			// The streams are closed before the connection is released, and both happen whether
			// the download succeeded or failed.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
		// Required because context may not be an Activity, and starting an activity from a
		// non-activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void cancel() {
		// Without a listener, a cancel has no effect.
		if (updateCancelListener != null) {
			updateCancelListener.updateCancel(new CancelEvent());
		}
	}

	/**
	 * Implemented by callers that need to go on when the user declines the update or the download
	 * fails.
	 */
	public static interface UpdateCancelListener {

		void updateCancel(CancelEvent cancelEvent);

	}

	/**
	 * 取消更新的事件。
	 */
	public static class CancelEvent {
	}

}
