/*
 * Key names for stored settings and state: message sound, vibration and speech-speed switches,
 * login log id, last login date, account and user info, logged-in flag, selected region, install
 * and post-login prompt flags, cache cleaning and unread count. Every member is a String key
 * except DEFAULT_MSG_SPEED, which is an int value.
 */
package net.quatenex.szxy.zj.android.common;

public class PreferenceConstants {

	// 二级版本号
	public final static String SECONDARY_VERSION_CODE = "szxy.secondaryVersionCode";

	// 新登陆记录
	public final static String NEW_LOGIN = "new_login";
	// 新安装标记
	public final static String NEW_INSTALL = "new_install";
	// 开启新消息声音
	public final static String NEW_MSG_SOUND = "new_msg_sound";
	// 开启新消息震动
	public final static String NEW_MSG_SHAKE = "new_msg_shake";
	// 开启新消息语速
	public final static String NEW_MSG_SPEED = "new_msg_speed";
	public final static int DEFAULT_MSG_SPEED = 2;

	// 登陆日志ID
	public static final String LOGIN_LOGID = "login_logId";

	/**
	 * Keys here mix dotted and underscore styles, but each value is distinct; two keys with the
	 * same string would read and write one shared entry.
	 */
	public static final String LAST_LOGIN_DATE = "last.login.in.date";

	public static final String LAST_LOGIN_ACCOUNT_ID = "last.login.account.id";

	/**
	 * 上次登陆的用户信息
	 */
	public static final String LAST_LOGIN_USER_INFO = "last.login.user.info";
	/**
	 * 是否已经登陆的状态
	 */
	public static final String HAS_LOGINED_STATE = "has_logined.state";

	public static final String SELECTED_REGION = "szxy.selectedRegion";

	public static final String USER_NUM_ADDED = "user.num.added";

	// 登录后，是否提示升级模块
	public final static String NEW_LOGIN_ACTIVITY = "new_login_activity";
	// 新用户提示下载
	public final static String NEW_LOGIN_DOWNLOAD = "new_login_download";
	// 新登陆后设置消息：新提示一次
	public final static String NEW_LOGIN_SETTING_NEWS = "new_login_setting_news";

	// 缓存清理
	public final static String CACHE_CLEAN = "cache_clean";
	// 移动端新消息数量
	public final static String ETOH_UNREADNUM = "etoh_unreadnum";
}
