/*
 * Static image helpers. They display images through AnBitmapUtilsFace with the default
 * placeholders, save bitmaps as JPEG files, remove a cached entry and download an image over HTTP.
 * loadImg4Url depends on both AnBitmapUtilsFace.init and BitmapDisplayConfigManager.init having
 * run.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：加载、保存、清除缓存
 */
public abstract class BitmapUtils {

	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 显示网络地址或本地路径的图片，使用默认的加载中、加载失败图片
	 */
	public static void loadImg4Url(Context context, ImageView imageView, String url) {
		// Always keeps the loaded image in the memory cache.
		AnBitmapUtilsFace.display(imageView, url, BitmapDisplayConfigManager.getLoadingBitmap(),
				BitmapDisplayConfigManager.getFailedBitmap(), true);
	}

	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		// Works only for a BitmapDrawable; any other Drawable subclass throws ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * 保存为jpg文件
	 */
	public static void saveBitmap2FileName(Bitmap bitmap, String fileName) {
		File file = new File(fileName);
		// A bare file name with no directory has a null parent and throws NullPointerException
		// here. Missing directories are created.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so transparent
			// pixels are not preserved.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.error(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.error(e);
				}
			}
		}
	}

	/**
	 * 缩放到width x height后保存为jpg文件
	 */
	public static void saveBitmap2FileName(Bitmap bitmap, String fileName, int width, int height) {
		// Filtering smooths the scaled image. Scaling 1000x500 to 200x100 keeps the aspect ratio,
		// while mismatched target sizes distort it.
		saveBitmap2FileName(Bitmap.createScaledBitmap(bitmap, width, height, true), fileName);
	}

	/**
	 * 从图片缓存中清除key（图片地址）对应的图片，清除后通知listener（可为null）
	 */
	public static void clearByKey(Context context, String key, AfterClearCacheListener listener) {
		// flag is 1 when an entry was removed and 0 when nothing was cached under the key.
		int flag = AnBitmapUtilsFace.clearCache(key);
		if (listener != null) {
			listener.afterClearCache(flag);
		}
	}

	/**
	 * 下载网络图片（在后台线程调用），失败时返回null
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			in = conn.getInputStream();
			// decodeStream returns null for data that is not an image, so callers get null for
			// both network and decoding failures.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtils.error("下载图片失败：" + url, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtils.error(e);
				}
			}
			if (conn != null) {
				// Disconnect runs after the stream is closed, on success and failure alike.
				conn.disconnect();
			}
		}
	}

}
