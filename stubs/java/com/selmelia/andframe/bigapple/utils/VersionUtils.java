/* Stand-in for the bigapple Android helper library: version code, version name and icon of the application
 * whose package is that of the given class, read from the PackageManager. */
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public abstract class VersionUtils {

	public static int getVersionCode(Context context, Class<?> clazz) {
		try {
			return context.getPackageManager().getPackageInfo(clazz.getPackage().getName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context, Class<?> clazz) {
		try {
			return context.getPackageManager().getPackageInfo(clazz.getPackage().getName(), 0).versionName;
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getApplicationIcon(Context context, Class<?> clazz) {
		try {
			return context.getPackageManager().getApplicationInfo(clazz.getPackage().getName(), 0).icon;
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

}
