package net.quatenex.szxy.zj.android.localization;

import net.quatenex.szxy.zj.android.R;

public class BasicResourse {
	// 云端用户账号所在区域id
	protected String regionId = "10000";
	
	protected String appName = "校讯通";

	protected String copyright = "Copyright © 2016-2020 (c) 示例科技版权所有.";

	// 1 显示全部下拉列表，0隐藏下拉菜单
	protected static int SHOW_REGION_TYPE = 0;

	// 背景
	protected static int LOGIN_BACKGROUND = R.drawable.init_bg;

	// 主界面菜单
	protected static int INIT = R.drawable.init_icon;

	/******************************* 通讯录相关 ************************************************/
	protected static boolean IS_ADD_WEIXIN = false;
	protected static boolean IS_ADD_MY_FRIEND = false;

	/******************************* 通讯录相关end ************************************************/

	/******************************* 消息设置相关 ************************************************/
	// 设置页面的接受消息是否显示邀请开放域接收的消息设置
	protected static boolean IS_ADD_INVITE_OPEN = false;

	protected static boolean IS_ADDRESS_LOAD_UNLOGINUSER = false;
	
	/******************************* 消息设置相关end ************************************************/

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * Reassigns the field to the built-in name before returning it, so the result is the same
	 * whatever setAppName stored earlier.
	 */
	public String getAppName() {
		appName = "校讯通";
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public int showRegionType() {
		return SHOW_REGION_TYPE;
	}

	public int getInit() {
		return INIT;
	}
	public int getLoginBackground() {
		return LOGIN_BACKGROUND;
	}
	public boolean getIsAddWeixin() {
		return IS_ADD_WEIXIN;
	}
	
	public boolean getIsAddMyFriend() {
		return IS_ADD_MY_FRIEND;
	}

	public boolean getIsAddInviteOpen() {
		return IS_ADD_INVITE_OPEN;
	}

	public boolean getIsAddressLoadUnloginuser(){
		return IS_ADDRESS_LOAD_UNLOGINUSER;
	}
}
