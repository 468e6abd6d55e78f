/*
 * Static helpers that check whether a package is installed and launch its entry activity with
 * optional extras.
 */
package net.quatenex.szxy.zj.android.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

/**
 * 查找、启动手机上已安装的其他应用
 */
public class StartActivityModel {

	/**
	 * 是否已安装指定包名的应用
	 */
	public static boolean getInstalledApps(String packageName, Context context) {
		// Scans the full installed-package list with no extra flags and compares names exactly.
		// packageName must not be null.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageName.equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开指定包名的应用的启动界面
	 */
	public static void startApp(Context context, String packageName, Bundle extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launchable activity yields null, and the method then returns
		// silently with no error for the caller.
		if (intent == null) {
			return;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

}
