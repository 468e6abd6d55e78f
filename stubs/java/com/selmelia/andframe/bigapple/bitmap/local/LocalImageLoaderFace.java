/* Stand-in for the bigapple Android helper library: the start-up of its local image loader. The app calls
 * only init(Context); the app's own loader (util.AnBitmapUtilsFace) reads local files and URLs alike. */
package com.selmelia.andframe.bigapple.bitmap.local;

import android.content.Context;

public abstract class LocalImageLoaderFace {

	private static Context context;

	public static void init(Context context) {
		LocalImageLoaderFace.context = context.getApplicationContext();
	}

}
