/*
 * Runs the steps needed after a login: doAfter calls saveImeiRecord, which reads the device IMEI,
 * packs it with the account id, user id and site config into a new LoginedUser, and starts an
 * ImeiTask with that object.
 */
package net.quatenex.szxy.zj.android.common;

import android.content.Context;

import net.quatenex.szxy.zj.android.asynctask.ImeiTask;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.util.DeviceUtils;

/**
 * 登录之后处理的事情
 */
public class DoAfterOperation {

	public void doAfter(String accountId, String userId, WebsiteConfig config, Context context) {

		saveImeiRecord(accountId, userId, config, context);

	}

	private void saveImeiRecord(String accountId, String userId, WebsiteConfig config, Context context) {
		String imei = DeviceUtils.getInstance(context).getImei();

		// 通过ImeiTask在服务端记录设备信息
		LoginedUser user = new LoginedUser();
		user.setWebsiteConfig(config);
		user.setAccountId(accountId);
		user.setUserId(userId);
		user.setImei(imei);

		new ImeiTask(context, false).execute(user);
	}

}
