/*
 * Decodes the placeholder bitmaps once and keeps them in static fields; both getters return null
 * until init runs. Both resource ids name the same drawable, yet each is decoded into its own
 * bitmap.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.quatenex.szxy.zj.android.R;

/**
 * 图片显示配置：加载中、加载失败时显示的默认图片
 */
public abstract class BitmapDisplayConfigManager {

	private static final int LOADING_RES_ID = R.drawable.photo_default_imassgelist;

	private static final int FAILED_RES_ID = R.drawable.photo_default_imassgelist;

	private static Bitmap loadingBitmap;

	private static Bitmap failedBitmap;

	public static void init(Context context) {
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), LOADING_RES_ID);
		failedBitmap = BitmapFactory.decodeResource(context.getResources(), FAILED_RES_ID);
	}

	public static Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public static Bitmap getFailedBitmap() {
		return failedBitmap;
	}

}
