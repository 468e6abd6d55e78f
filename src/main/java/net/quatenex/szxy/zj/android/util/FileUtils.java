/*
 * Maps a message id to an image or voice file path, and reads, writes, checks or deletes those
 * files. Reads and writes catch IOException and only log it, so a failure shows up as null bytes
 * or a missing file rather than as an exception.
 */
package net.quatenex.szxy.zj.android.util;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.quatenex.szxy.zj.android.common.Constants;

/**
 * 聊天图片和语音文件：图片为Constants.IMAGE_PATH + id + ".jpg"，语音为Constants.VOICE_PATH + id + ".svf"
 */
public abstract class FileUtils {

	private static File getDrawableFile(String id) {
		return new File(Constants.IMAGE_PATH + id + "." + Constants.IMAGE_EXT);
	}

	private static File getVoiceFile(String id) {
		return new File(Constants.VOICE_PATH + id + "." + Constants.VOICE_EXT);
	}

	/**
	 * 图片不存在时返回null
	 */
	public static Drawable getDrawable(String id) {
		File file = getDrawableFile(id);
		if (!file.exists()) {
			return null;
		}
		// Decodes on the calling thread. createFromPath can still return null when the file is not
		// a decodable image.
		return Drawable.createFromPath(file.getPath());
	}

	public static boolean isDrawableExists(String id) {
		return getDrawableFile(id).exists();
	}

	public static byte[] getDrawableBytes(String id) {
		return readFile(getDrawableFile(id));
	}

	public static byte[] getVoiceBytes(String id) {
		return readFile(getVoiceFile(id));
	}

	public static void saveDrawable(String id, byte[] bytes) {
		writeFile(getDrawableFile(id), bytes);
	}

	public static void saveVoice(String id, byte[] bytes) {
		writeFile(getVoiceFile(id), bytes);
	}

	public static void deleteDrawable(String id) {
		// The delete result is ignored, so deleting a file that does not exist fails silently.
		getDrawableFile(id).delete();
	}

	public static void deleteVoice(String id) {
		getVoiceFile(id).delete();
	}

	/**
	 * 读取失败时返回null
	 */
	private static byte[] readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized once from the file length, so a zero-length file returns an
				// empty array without reading anything.
				byte[] bytes = new byte[(int) file.length()];
				int offset = 0;
				int len;
				// Loops because read() may return fewer bytes than requested. It stops when the
				// buffer is full or the stream ends.
				while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) != -1) {
					offset += len;
				}
				return bytes;
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			LogUtils.error("读取文件失败：" + file.getPath(), e);
			return null;
		}
	}

	private static void writeFile(File file, byte[] bytes) {
		try {
			// Missing parent directories are created first. An existing file is overwritten, not
			// appended to.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// A null bytes argument throws NullPointerException, which this catch does not
				// handle.
				out.write(bytes);
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			LogUtils.error("保存文件失败：" + file.getPath(), e);
		}
	}
}
