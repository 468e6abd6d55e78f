/*
 * Sets up process-wide state at startup: a static handle to the application, a forced Chinese
 * locale, the SQLCipher native libraries and database helper, the image loaders, and a replacement
 * default crash handler. On a crash, the handler logs the throwable and starts a worker thread
 * that posts the stack trace to the server and shows a toast. It waits for that worker, then kills
 * the process; anything it declines goes to the handler that was installed before it.
 */
package net.quatenex.szxy.zj.android;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;

import com.selmelia.andframe.bigapple.bitmap.local.LocalImageLoaderFace;
import com.selmelia.andframe.bigapple.io.IOUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.sqlcipher.database.SQLiteDatabase;
import net.quatenex.szxy.zj.android.db.DBHelper;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zj.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zj.android.util.BitmapDisplayConfigManager;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

public class AppApplication extends Application {
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	/**
	 * Set only in onCreate, so getApplication returns null until the application has been created.
	 */
	private static Application application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		System.setProperty("java.net.preferIPv6Addresses", "false");
		Resources resources = this.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = Locale.SIMPLIFIED_CHINESE;
		configuration.locale = Locale.TRADITIONAL_CHINESE;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		// SQLCipher's native libraries must be loaded before DBHelper opens any encrypted
		// database.
		SQLiteDatabase.loadLibs(this);
		DBHelper.init(3, "szxy", this);
		LogUtils.debug("szxyApplication init");
		AnBitmapUtilsFace.init(this);
		BitmapDisplayConfigManager.init(this);
		// 初始化本地图片缓存器
		LocalImageLoaderFace.init(this);
		// Kept so a crash this handler declines can still reach the handler that was installed
		// before it.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable e) {
				// handleException declines only a null throwable; in every other case, or when
				// there is no earlier handler, the process waits two more seconds and is killed.
				if (!handleException(e) && defaultUncaughtExceptionHandler != null) {
					defaultUncaughtExceptionHandler.uncaughtException(thread, e);
				} else {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						LogUtils.error(e1);
					}
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}

			private boolean handleException(final Throwable e) {
				if (e == null) {
					return false;
				}
				LogUtils.error("检测到严重错误，程序即将退出", e);
				// The worker counts this down once the report request has returned and the toast
				// is queued; the crashing thread blocks on it below.
				final CountDownLatch latch = new CountDownLatch(1);
				new Thread() {
					public void run() {
						// 将错误信息转成文本
						StringWriter stringWriter = new StringWriter();
						PrintWriter writer = new PrintWriter(stringWriter);

						e.printStackTrace(writer);
						writer.flush();

						IOUtils.closeQuietly(writer);

						// 把错误信息提交到服务器上
						WebsiteConfig webConfig = new WebsiteConfigModel(getApplicationContext()).getWebsiteConfig(ApplicationConfigHelper
								.getRegionIdOfCustomEdition());
						Map<String, String> params = new HashMap<String, String>();
						// The whole stack trace text is sent under the "username" form field to
						// the recordError endpoint.
						params.put("username", stringWriter.getBuffer().toString());
						HttpUtils.requestURLPost(webConfig.getEtohUrl() + "/android/recordError.htm", params, "");

						// The worker has no Looper of its own, and a Toast needs one; loop()
						// afterwards keeps the thread running so the toast can be shown until the
						// process is killed.
						Looper.prepare();
						ToastUtils.displayTextLong(getApplicationContext(), "很抱歉,程序出现异常,即将退出,请重启");
						latch.countDown();
						Looper.loop();
					}
				}.start();
				try {
					latch.await();
					// After the latch this waits two seconds and the caller waits two more, so the
					// toast has about four seconds on screen before the process ends.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					LogUtils.error(e1);
				}
				return true;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		LogUtils.debug("szxyApplication onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static Application getApplication() {
		return application;
	}
}
