/*
 * Picks one BasicResourse implementation for the current custom edition and forwards every getter
 * to it. The class name is built from ApplicationConfigHelper.getCustomEdition() inside the
 * localization.impl package, loaded by reflection and instantiated once in the static initializer.
 * Zj is used when no class of that name exists.
 */
package net.quatenex.szxy.zj.android.helper;

import android.util.Log;

import net.quatenex.szxy.zj.android.localization.BasicResourse;
import net.quatenex.szxy.zj.android.localization.impl.Zj;
import net.quatenex.szxy.zj.android.util.LogUtils;

public abstract class LocalizationHelper {
	/**
	 * Set once in the static initializer and shared by all getters. It stays null if instantiation
	 * fails, so every getter depends on that step having succeeded.
	 */
	private static BasicResourse localRourse;

	static {
		String customEdition = ApplicationConfigHelper.getCustomEdition();
		Class<?> localizationClass = null;
		try {
			// For example, the default edition "Common" looks for a class named Common in the impl
			// package.
			localizationClass = Class.forName("net.quatenex.szxy.zj.android.localization.impl." + customEdition);
			Log.i(LocalizationHelper.class.getName(), "本地资源类为：net.quatenex.szxy.zj.android.localization.impl." + customEdition);
		} catch (ClassNotFoundException e) {
		    Log.i("LocalizationHelper", customEdition + " not founded, use Jxhl as default");
			localizationClass = Zj.class;
		}

		try {
			// The class needs a public no-argument constructor; any failure here is logged and not
			// rethrown.
			localRourse = (BasicResourse) localizationClass.newInstance();
			LogUtils.debug(localRourse.showRegionType() + "");
		}
		catch (Exception e) {
			Log.e("LocalizationHelper", "", e);
		}
	}

	/**
	 * The private constructor, together with the abstract class, keeps this a static-only holder.
	 */
	private LocalizationHelper() {
	}

	/**
	 * 初始化界面
	 * 
	 * @return
	 */
	public static int getInitReSourse() {
		return localRourse.getInit();
	}
	
	/**
	 * 当前区域的id
	 * 
	 * @return
	 */
	public static String getRegionId() {
		return localRourse.getRegionId();
	}

	/**
	 * 登录背景
	 * 
	 * @return
	 */
	public static int getLoginBackgroundResourse() {
		return localRourse.getLoginBackground();
	}

	/**
	 * 登陆时选择什么
	 * 
	 * @return
	 */
	public static int showRegionType() {
		return localRourse.showRegionType();
	}

	/**
	 * 软件名称
	 * 
	 * @return
	 */
	public static String getAppName() {
		return localRourse.getAppName();
	}

	/**
	 * 版权
	 * 
	 * @return
	 */
	public static String getCopyright() {
		return localRourse.getCopyright();
	}

	/**
	 * 更多页面显示微信号
	 * 
	 * @return
	 */
	public static boolean getIsAddWeixin() {
		return localRourse.getIsAddWeixin();
	}

	/**
	 * 推荐好友
	 * 
	 * @return
	 */
	public static boolean getIsAddMyFriend() {
		return localRourse.getIsAddMyFriend();
	}

	/**
	 * 在邀请好友页面显示有奖群信息
	 * 
	 * @return
	 */
	public static boolean getIsAddInviteOpen() {
		return localRourse.getIsAddInviteOpen();
	}
	
	/**
     * 未登录加载地址本
     */
    public static boolean getIsAddressLoadUnloginuser() {
        return localRourse.getIsAddressLoadUnloginuser();
    }
}
