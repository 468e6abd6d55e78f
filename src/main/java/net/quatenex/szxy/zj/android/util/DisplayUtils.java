/*
 * Converts design pixels and dp values to device pixels using the current display metrics.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public abstract class DisplayUtils {

	// 界面按720像素宽的屏幕设计
	private static final int DESIGN_WIDTH = 720;

	/**
	 * 把按设计宽度给出的像素数换算为本机屏幕上的像素数
	 */
	public static int getRealPx(Context context, int px) {
		// Multiplying before dividing keeps integer precision. For example, 100 design px on a
		// 1080-pixel-wide screen gives 100*1080/720 = 150; the result is truncated, not rounded.
		return px * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
	}

	public static float getPxByDp(Context context, int dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

}
