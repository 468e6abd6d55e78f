/*
 * Download URL, package name and local save path for an external APK, saved under
 * Constants.UPDATE_APK_PATH with the same file name the URL ends with.
 */
package net.quatenex.szxy.zj.android.common;

public abstract class ApkConstants {
	public static final String QKCP_DOWNLOAD_URL = "http://hpnx.hsxue.com/AllSbuject_Nx_Apk.apk";// APK下载地址
	public static final String QKCP_PKG="com.linghong.activity";
	public static final String QKCP_FILENAME = Constants.UPDATE_APK_PATH + "AllSbuject_Nx_Apk.apk";
}
