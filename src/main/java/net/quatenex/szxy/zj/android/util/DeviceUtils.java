/*
 * Returns a device identifier. It prefers the telephony device id and falls back to the secure
 * ANDROID_ID setting. Each getInstance call wraps the given context in a new object.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtils {

	private final Context context;

	private DeviceUtils(Context context) {
		this.context = context;
	}

	public static DeviceUtils getInstance(Context context) {
		return new DeviceUtils(context);
	}

	/**
	 * 设备的IMEI；取不到（无电话功能或无权限）时用ANDROID_ID，都没有时为null
	 */
	@SuppressWarnings("deprecation")
	public String getImei() {
		String imei = null;
		try {
			// getSystemService can return null on devices without telephony, hence the null check.
			// getDeviceId throws SecurityException without the phone-state permission, and that
			// exception is only logged.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
			}
		}
		catch (SecurityException e) {
			LogUtils.info("无权限读取IMEI，使用ANDROID_ID", e);
		}
		// An empty string from getDeviceId is treated the same as null.
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
