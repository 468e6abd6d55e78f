/*
 * Turns an image stream into a downscaled JPEG file and builds the local file paths of profile
 * pictures. Scaling runs in two stages. A cheap power-of-two subsample during decoding saves
 * memory, then an exact proportional resize makes the result fit inside the requested box.
 */
package net.quatenex.szxy.zj.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.quatenex.szxy.zj.android.common.Constants;

/**
 * 图片文件工具
 */
public abstract class ImageUtils {

	/**
	 * 把图片等比缩小到不超过maxWidth x maxHeight，保存为jpg文件outFile（读完后关闭in）
	 */
	public static void changeOppositeSize(InputStream in, String outFile, int maxWidth, int maxHeight)
			throws IOException {
		byte[] data;
		try {
			// The whole stream is buffered because it is decoded twice, once for bounds and once
			// for pixels, and a stream can only be read once.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// Doubles the sample size while halving once more would still reach the limit. For
		// 4000x3000 into 800x800, 2000 and 1000 still reach 800, but 500 and 375 do not. So
		// sampleSize ends at 4 and about 1000x750 is decoded.
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			throw new IOException("不是图片文件");
		}

		// Continuing that case, min(0.8, 1.07) gives 0.8 and an 800x600 result. A scale of 1 or
		// more leaves an already small image as it is, so images are never enlarged.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}

		File file = new File(outFile);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Quality is 80 of 100, and the stream is closed in finally even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * 本地大头像（160x160）
	 */
	public static String getProfilePathBig(String accountId) {
		// The big and small paths differ only by suffix, so both sizes for one account sit side by
		// side in the same folder.
		return Constants.IMAGE_PATH_PROFILE + accountId + Constants.IMAGE_EXT_160;
	}

	/**
	 * 本地小头像（60x60）
	 */
	public static String getProfilePathSmall(String accountId) {
		return Constants.IMAGE_PATH_PROFILE + accountId + Constants.IMAGE_EXT_60;
	}

}
