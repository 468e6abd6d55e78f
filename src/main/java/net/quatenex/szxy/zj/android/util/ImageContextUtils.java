/*
 * Starts system activities that pick, photograph or crop an image, and reports back only through
 * the caller's onActivityResult under the given requestCode. A typical flow takes a Uri from the
 * gallery pick or the camera method and hands it to the crop method, which writes a square image
 * to a chosen path. Each method prepares any output folder before launching, so the other app can
 * write there.
 */
package net.quatenex.szxy.zj.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.entity.Result;

/**
 * 打开图库、相机、裁剪界面取图片（结果在onActivityResult中以requestCode返回）
 */
public abstract class ImageContextUtils {

	// 裁剪后的图片大小
	private static final int CUT_IMAGE_SIZE = 160;

	/**
	 * 从图库选择图片，图片的Uri为返回Intent的getData()
	 */
	public static void getMediaStoreImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照，照片存入Constants.IMAGE_PATH_TEMP下的临时文件，返回该文件的Uri（用完由调用者删除）
	 */
	public static Result<Uri> getImageFromCamera(Activity activity, int requestCode) {
		// A fresh id per call keeps successive photos from overwriting each other. The caller must
		// keep the returned Uri, since it is the only record of where the photo lands.
		File file = new File(Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + "." + Constants.IMAGE_EXT);
		// The folder must exist before the camera starts, or the camera has nowhere to write.
		file.getParentFile().mkdirs();
		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);

		return new Result<Uri>(true, null, uri);
	}

	/**
	 * 把uri的图片裁剪为正方形，保存到outPath
	 */
	public static void getCutImage(Activity activity, Uri uri, int requestCode, String outPath) {
		File file = new File(outPath);
		file.getParentFile().mkdirs();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values force a square crop, and the output extras below scale it to 160 by
		// 160 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CUT_IMAGE_SIZE);
		intent.putExtra("outputY", CUT_IMAGE_SIZE);
		intent.putExtra("scale", true);
		// With return-data false, the result goes to the file named by EXTRA_OUTPUT rather than
		// into the result Intent, so the caller reads outPath once the request returns.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

}
