/*
 * App-wide fixed values: log tags, storage folders and file suffixes for images, voices and APKs,
 * text encodings, database name and version, broadcast actions, notification ids, string flags
 * compared with server replies, voice-recording and send time limits, and module-mining counts.
 * All storage paths are built from the external storage root, which is read when the class is
 * loaded.
 */
package net.quatenex.szxy.zj.android.common;

import android.os.Environment;

public class Constants {
	public final static String AES_KEY = "AES_KEY_16_BYTES";

	public final static String TAG = "sxzy";

	public final static String TAG_SERVICE = "sxzy.service";

	/**
	 * Has no trailing slash, so each path below adds its own segment starting with a slash. Each
	 * of those paths ends with a slash so a file name can be appended directly, as ApkConstants
	 * does with UPDATE_APK_PATH.
	 */
	public final static String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String UPDATE_APK_PATH = SDCARD + "/szxy/";// APK存放路径

	public final static String IMAGE_PATH = SDCARD + "/szxy/images/";

	public final static String IMAGE_PATH_TEMP = SDCARD + "/szxy/images/temp/";

	public final static String IMAGE_PATH_PROFILE = SDCARD + "/szxy/images/profile/";

	public final static String VOICE_PATH = SDCARD + "/szxy/voices/";

	public static final String IMAGE_DOWNLOAD_PATH = SDCARD + "/etoh/etoh_download/";// 下载路径

	public final static String IMAGE_SMALL_POSTFIX = "_small";

	/**
	 * These suffixes include the dot and extension, while IMAGE_EXT and VOICE_EXT hold the bare
	 * extension; for example, a base name "a" plus this suffix gives "a_160.jpg".
	 */
	public final static String IMAGE_EXT_160 = "_160.jpg";

	public final static String IMAGE_EXT_60 = "_60.jpg";

	public final static String IMAGE_EXT = "jpg";

	public final static String VOICE_EXT = "svf";

	public static final String ISO8859_1 = "iso8859-1";

	public static final String UTF8 = "utf-8";

	public final static String APK_NAME = "szxy-android.apk";

	/**************************** 数据库 *************************/
	public static final int DATABASE_VERSION = 3;

	public static final String DATABASE_NAME = "szxy";

	/****************************** new message *********************/
	// 新消息
	public final static String BROADCAST = "broadcast_new_msg";
	// 微信公众号新消息
	public final static String ACTION_NEW_WEIXIN_MESSAGE = "action.new.weixin.message";

	public final static String NEW_MSG_COUNT = "new_msg_count";

	public static final String PARAM_GROUP_ID = "groupId";

	/**
	 * The three notification ids differ only in their last digit, so each kind of notification
	 * keeps its own id and does not replace the others.
	 */
	public static final int NOTIFICATION_MSG_PUSH = 1314312974;

	// common唯一icon notificationId
	public static final int NOTIFICATION_ICON_ID = 1314312972;
	// 微信通知唯一必须指定
	public static final int NOTIFICATION_WEIXIN_ID = 1314312973;

	/**
	 * STRING_TURE repeats this value, and OK and STRING_1 both hold "1", which is the value
	 * UpdateUserWatchTask compares the server's success field against; each pair is
	 * interchangeable in comparisons.
	 */
	public final static String TRUE = "true";

	public final static String FALSE = "false";

	public final static String ZERO = "0";

	public final static String OK = "1";

	public final static String STRING_TURE = "true";

	public final static String STRING_1 = "1";

	public final static String APP_NAME_JXHL = "校讯通";

	/**************************** 语音 *************************/
	// 最多录制60s
	public static final int RECORD_MAX_TIME = 60 * 1000;
	// 最少语音时间
	public static final long RECORD_MIN_TIME = 500;

	// 发送消息超时设置
	public static final int MESSAGE_SEND_TIMEOUTS = 20 * 1000;

	// 开心小笔
	public static final String BROADCAST_FOR_WATCH_UPDATE = "brocast_for_watch_update";

	// 版权
	public static final String COPYRIGHT = "Copyright © 2016-2020 (c) 示例公司版权所有.";

	// 模块挖掘默认次数
	public static final int MP_MODULE_MINING_DEFAULT_COUNT = 5;
	// 模块挖掘最小次数
	public static final int MP_MODULE_MINING_MIN_COUNT = 0;

	// 子女行程记录是自动还是手动记录
	public static final String DEPENDENCE_SCHEDULE_RECORD = "1";

	public static final String INDEPENDENCE_SCHEDULE_RECORD = "0";
}
