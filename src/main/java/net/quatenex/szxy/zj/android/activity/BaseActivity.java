/*
 * Base class for the app's screens. It registers each activity with ActivityManager from onCreate
 * until onDestroy and keeps the logged-in user in a static field shared by all activities. Every
 * activity start and back navigation gets a slide animation. The user is loaded lazily from saved
 * login info on first access. Preferences and the website config are created in onCreate, so
 * subclasses must call super.onCreate before using them.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selmelia.andframe.bigapple.ioc.AnActivity;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.LogOutUpdateTask;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.model.ActivityManager;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;

/**
 * Activity超类
 */
public class BaseActivity extends AnActivity {
	
	/**
	 * Static and reassigned in every onCreate, so it holds the manager from the most recently
	 * created screen.
	 */
	public static NotificationManager notificationMgr;
	
	private PreferenceModel preferenceModel;
	
	private WebsiteConfigModel websiteConfigModel;
	
	/**
	 * volatile makes a user set through setLoginedUser visible to other threads; null means it has
	 * not been loaded yet.
	 */
	protected static volatile LoginedUser loginedUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityManager.addActivity(this);
		
		// 初始化通知管理器
		notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		this.preferenceModel = PreferenceModel.instance(this);
		websiteConfigModel = new WebsiteConfigModel(this);
	}
	
	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseActivity.loginedUser = loginedUser;
	}
	
	protected LoginedUser getLoginedUser() {
		if (loginedUser == null) {
			// Loaded only on first use, then cached in the shared static for every activity.
			loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
		}
		return loginedUser;
	}
	
	/**
	 * 退出App应用
	 */
	protected void exitApplication() {
		LogUtils.debug(getPackageName());
		if (notificationMgr != null) {
			notificationMgr.cancelAll();
		}
	}
	
	protected WebsiteConfigModel getWebsiteConfigModel() {
		return websiteConfigModel;
	}
	
	protected String getEtohBaseUrl() {
		// The password part is the MD5 digest followed by the SHA-1 digest of the stored password.
		// {to} is left in the returned URL as literal text.
		String encodePsw = SecurityUtils.encodeByMD5(getLoginedUser().getPassword()) + SecurityUtils.encodeBySHA1(getLoginedUser().getPassword());
		return getLoginedUser().getWebsiteConfig().getEtohUrl() + "/android/login.htm?to={to}&accountId=" + getLoginedUser().getAccountId() + "&password=" + encodePsw;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to onBackPress so the reverse slide animation plays.
		// Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();
			return true;
		}
		return false;
	}
	
   public void onBackPress() {
	   finish();
	   // The transition is set right after finish so that it applies to this exit.
	   overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
   } 
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	/**
	 * 用户注销更新数据
	 */
	public void logOutUpdate() {
		String logId = (String) preferenceModel.getSystemProperties("login_logId", "", Types.STRING);
		// An empty stored logId means no logout update is pending, so nothing runs.
		if (Validators.isEmpty(logId)) {
			return;
		}
		getLoginedUser().setLogId(logId);
		
		// 执行 LogOutUpdateTask
		LogOutUpdateTask logOutUpdateTask = new LogOutUpdateTask(this, false);
		// loginedUser is non-null here because getLoginedUser has just filled it. The stored id is
		// cleared next, so a second call does nothing.
		logOutUpdateTask.execute(loginedUser);
		preferenceModel.saveSystemProperties("login_logId", "", Types.STRING);
	}
	@Override
	protected void onDestroy() {
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
