/*
 * Loads bitmaps from an http(s) URL or a file path on a fixed pool of three background threads,
 * caches them in an LRU cache sized to one eighth of the heap, and posts the results to the main
 * thread. init must run before any other method, because the cache, the pool and the handler are
 * null until then. imageView2Url remembers the latest URL each view asked for, so a load that
 * finishes after the view was reused for another URL is dropped.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器：在后台线程读取网络地址或本地路径的图片，在界面线程显示，并缓存在内存中（以地址为键）
 */
public abstract class AnBitmapUtilsFace {

	private static final int THREAD_COUNT = 3;

	private static LruCache<String, Bitmap> memoryCache;

	private static ExecutorService executorService;

	private static Handler handler;

	// ImageView最后一次要显示的地址（列表中的ImageView会被复用）
	private static final Map<ImageView, String> imageView2Url = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static void init(Context context) {
		// Capacity is measured in bytes because sizeOf returns each bitmap's byte count. For
		// example, a 256 MB heap limit allows 32 MB of bitmaps.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height counts the full pixel buffer, including any padding at
				// the end of each row.
				return value.getRowBytes() * value.getHeight();
			}
		};
		executorService = Executors.newFixedThreadPool(THREAD_COUNT);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 取内存缓存中的图片，没有时返回defaultBitmap
	 */
	public static Bitmap getBitmapFromCache(String url, Bitmap defaultBitmap) {
		Bitmap bitmap = memoryCache.get(url);
		return bitmap == null ? defaultBitmap : bitmap;
	}

	/**
	 * 显示图片：先显示loadingBitmap，读取失败时显示failedBitmap
	 *
	 * @param cacheInMemory 读到的图片是否放进内存缓存
	 */
	public static void display(final ImageView imageView, final String url, Bitmap loadingBitmap,
			final Bitmap failedBitmap, final boolean cacheInMemory) {
		// An empty URL shows the failure image at once and clears any pending request for the
		// view, so an older load cannot overwrite it later.
		if (url == null || url.length() == 0) {
			imageView2Url.remove(imageView);
			imageView.setImageBitmap(failedBitmap);
			return;
		}

		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			// Removing the mapping makes any earlier load still running for this view skip its
			// display.
			imageView2Url.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}

		imageView2Url.put(imageView, url);
		imageView.setImageBitmap(loadingBitmap);
		executorService.execute(new Runnable() {
			public void run() {
				final Bitmap loadedBitmap = loadBitmap(url);
				// When cacheInMemory is false the bitmap is shown but not kept, so every later
				// display loads it again.
				if (loadedBitmap != null && cacheInMemory) {
					memoryCache.put(url, loadedBitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread. It skips the update when the view has since
						// been given another URL, a cached image or an empty URL.
						if (!url.equals(imageView2Url.get(imageView))) {
							return;
						}
						imageView2Url.remove(imageView);
						imageView.setImageBitmap(loadedBitmap == null ? failedBitmap : loadedBitmap);
					}
				});
			}
		});
	}

	/**
	 * 从内存缓存中清除，返回清除的条数
	 */
	public static int clearCache(String url) {
		return memoryCache.remove(url) == null ? 0 : 1;
	}

	private static Bitmap loadBitmap(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return BitmapUtils.getHttpBitmap(url);
		}
		return BitmapFactory.decodeFile(url);
	}

}
