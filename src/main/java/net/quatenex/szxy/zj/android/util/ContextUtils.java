/*
 * Asks the system whether a network connection is active and whether external storage is mounted.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public abstract class ContextUtils {

	/**
	 * 是否有可用的网络连接。
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which is reported as false. A connected network is not
		// checked for real internet reachability.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * 是否插有SD卡（外部存储已挂载）。
	 */
	public static boolean hasSdCard() {
		// A read-only mount reports a different state and therefore counts as no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

}
