/*
 * Drives the splash screen: it picks a holiday background, then on a worker thread checks the
 * server for a new app version and new website configuration, and finally tries an automatic login
 * before opening the login, bind or main frame screen. Every screen change goes through
 * gotoActivity, which schedules _gotoActivity after a delay; _gotoActivity blocks while an upgrade
 * prompt is open, until notifyCanGotoLoginActivity clears the upgrading flag. The worker posts UI
 * updates to handler. Without a network connection the upgrade check and auto-login are skipped,
 * and the login screen opens after two seconds.
 */
package net.quatenex.szxy.zj.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.szxy.zj.android.util.UpdateManager.CancelEvent;
import net.quatenex.szxy.zj.android.util.UpdateManager.UpdateCancelListener;
import net.quatenex.szxy.zj.android.util.UpdateManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.activity.BindActivity;
import net.quatenex.szxy.zj.android.activity.FrameActivity;
import net.quatenex.szxy.zj.android.activity.LoginActivity;
import net.quatenex.szxy.zj.android.asynctask.CheckLoginTask;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.common.DoAfterOperation;
import net.quatenex.szxy.zj.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zj.android.entity.CheckLogin;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.helper.LocalizationHelper;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.model.LoginModel;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.model.SystemConfigModel;
import net.quatenex.szxy.zj.android.model.user.UserModel;
import net.quatenex.szxy.zj.android.util.DeviceUtils;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.LunarUtils;
import net.quatenex.szxy.zj.android.util.StringUtil;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ThreadUtils;

import org.apache.commons.lang.StringUtils;

public class Main extends BaseActivity {
	public static final String PARAM_TYPE = "param.type";
	/**
	 * Delay, in milliseconds, before the splash screen moves on.
	 */
	private static final int KEEP_TIME_MILLIS = 2000;
	private SystemConfigModel systemConfig;
	@InjectView(R.id.mainBackground)
	private LinearLayout mainBackground;
	@InjectView(R.id.logoImgView)
	private ImageView logoImgView;
	@InjectView(R.id.textViewInit)
	private TextView textViewInit;
	@InjectView(R.id.textViewCopyright)
	private TextView textViewCopyright;
	@InjectView(R.id.textViewAppNameVersion)
	private TextView textViewAppNameVersion;
	/**
	 * Set when an upgrade prompt is shown and cleared when it is cancelled; it is written and read
	 * on different threads.
	 */
	private volatile boolean upgrading = false;
	private PreferenceModel preferenceModel;
	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
	private LoginUser loginUser;
	private Class<?> targetClass;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted here run
	 * there and may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set by the check-login success callback and passed as extras when BindActivity is opened.
	 */
	boolean isBind;
	boolean isChangePwd;
	boolean isValidate;
	private LoginModel loginModel;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setWelcomeImg();
		preferenceModel = PreferenceModel.instance(Main.this);
		systemConfig = SystemConfigModel.instance(Main.this);
		textViewAppNameVersion.setText(LocalizationHelper.getAppName() + " V" + systemConfig.getVersionName());
		textViewCopyright.setText(LocalizationHelper.getCopyright());
		if (!ContextUtils.hasNetwork(Main.this)) {
			gotoActivity(LoginActivity.class, 2000);
		} else {
			// doAutoLogin uses this model on the worker thread, so it must exist before
			// UpgradeThread starts.
			loginUser = new UserModel(this).getLoginUser(ApplicationConfigHelper.getCustomEdition());
			WebsiteConfig websiteConfig = getWebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
			loginModel = new LoginModel(this, websiteConfig, loginUser, false);
			new Thread(new UpgradeThread()).start();
		}
	}

	private void doAutoLogin() {
		final long startTime = System.currentTimeMillis();
		// startTime is taken on the line above, so left comes out at about KEEP_TIME_MILLIS (2000
		// - 0 = 2000); the clamp only keeps it from going negative.
		long left = KEEP_TIME_MILLIS - (System.currentTimeMillis() - startTime);
		if (left < 0) {
			left = 0;
		}
		// Auto-login needs both the user's auto-login setting and a stored marker that an earlier
		// login fully succeeded; the marker defaults to false on a fresh install.
		Boolean has_logined = (Boolean) preferenceModel.getSystemProperties("has_logined.state", false, Types.BOOLEAN);
		if (loginUser.isAutoLogin() && has_logined) {
			LogUtils.info("自动登录操作....");

			// login() runs on the UpgradeThread worker, so its work blocks that thread and not the
			// UI.
			if (loginModel.login()) {
				final String app_name = getLoginedUser().getAccountId();
				final String imei = DeviceUtils.getInstance(Main.this).getImei();
				CheckLoginTask checkLoginTask = new CheckLoginTask(Main.this, false, app_name, loginModel.getEtohPassword(), imei);

				checkLoginTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

					@Override
					public void successCallback(Result result) {
						CheckLogin checkLogin = (CheckLogin) result.getObject();
						isBind = checkLogin.isNeedBind();
						isChangePwd = checkLogin.isNeedModify();
						isValidate = checkLogin.isNeedValidate();
						// Any one of the three server flags sends the user to BindActivity, which
						// receives all three as extras.
						if (isValidate || isBind || isChangePwd) {
							gotoActivity(BindActivity.class, KEEP_TIME_MILLIS);
						} else {
							// Per-account flag keyed as "new_login_activity" plus the account id;
							// the default true means it has not been set yet, and the first
							// successful auto-login turns it to false.
							boolean isNewLoginActivity = (Boolean) preferenceModel.getSystemProperties("new_login_activity"
									+ getLoginedUser().getAccountId(), true, Types.BOOLEAN);
							if (isNewLoginActivity) {
								preferenceModel.saveSystemProperties("new_login_activity" + getLoginedUser().getAccountId(),
										false, Types.BOOLEAN);
							}
							// 判断是不是第一次用手机端登录
							boolean retl = (Boolean) preferenceModel.getSystemProperties("new_login" + app_name, true,
									Types.BOOLEAN);
							// Runs the first-login follow-up once per account name. The flag is
							// cleared before the work is posted, so if doAfter fails it is not
							// retried on a later login.
							if (retl) {
								preferenceModel.saveSystemProperties("new_login" + app_name, false, Types.BOOLEAN);
								final String user_id = getLoginedUser().getUserId();
								final WebsiteConfig website_config = getLoginedUser().getWebsiteConfig();
								handler.post(new Runnable() {
									@Override
									public void run() {
										new DoAfterOperation().doAfter(app_name, user_id, website_config, Main.this);
									}
								});
							}

							SzxyHttpUtils.logLogin(Main.this, getLoginedUser().getWebsiteConfig(), app_name);
							// Only a fully checked login sets this marker, and doAutoLogin
							// requires it next time.
							PreferenceModel.instance(Main.this).saveSystemProperties("has_logined.state", true, Types.BOOLEAN);
							gotoActivity(FrameActivity.class, KEEP_TIME_MILLIS);
						}
					}
				});
				checkLoginTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Result result) {
						// Any failure of the check falls back to the manual login screen.
						gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
					}
				});
				checkLoginTask.execute(new Params(getLoginedUser()));
			} else {
				handler.post(new Runnable() {
					public void run() {
						textViewInit.setText("自动登录失败。");
					}
				});
				// The failure text is posted to the UI thread, while navigation is scheduled to
				// happen after the delay.
				gotoActivity(LoginActivity.class, left);
			}
		} else {
			gotoActivity(LoginActivity.class, left);
		}
	}

	private void updateDatabaseConfig(final String url) {
		LogUtils.info("开始从服务器更新数据库配置");

		handler.post(new Runnable() {
			public void run() {
				textViewInit.setText("更新数据库配置");
			}
		});
		// Stays null if the request throws; StringUtils.split(null) then returns null, and the
		// early return keeps the stored configs.
		String webContent = null;
		try {
			webContent = HttpUtils.requestURL(url, 8000, 10000);
		} catch (Exception e) {
			LogUtils.error("获取配置更新信息失败");
			handler.post(new Runnable() {
				public void run() {
					ToastUtils.displayTextShort(Main.this, "获取配置更新信息失败");
				}
			});
		}
		// An empty response gives an empty array rather than null, so the stored configs are
		// removed and none are added.
		String[] strs = StringUtils.split(webContent, "\n");
		// 获取失败时保留原有配置
		if (strs == null) {
			return;
		}
		List<WebsiteConfig> websiteConfigs = new ArrayList<WebsiteConfig>();
		for (String str : strs) {
			if (StringUtils.isEmpty(str) || str.startsWith("#"))
				continue;
			// Each remaining line is one comma-separated record; for example "a,b,c" passes the
			// three values to the WebsiteConfig constructor, and String.split drops trailing empty
			// fields.
			String[] properties = str.split(",");
			websiteConfigs.add(new WebsiteConfig(properties));
		}
		// 首先删除所有
		websiteConfigDaoAdapter.removeAllWebsiteConfigs();
		// 然后重新添加
		websiteConfigDaoAdapter.addWebsiteConfigs(websiteConfigs.toArray(new WebsiteConfig[websiteConfigs.size()]));
		handler.post(new Runnable() {
			public void run() {
				textViewInit.setText("更新数据库配置成功");
			}
		});

	}

	private void upgradeApplication(int versionCode, String downloadUrl, String text) {
		LogUtils.info("检查到新版本，提示升级");
		// Holds back every pending _gotoActivity until the update dialog is cancelled and
		// notifyCanGotoLoginActivity runs.
		upgrading = true;
		handler.post(new Runnable() {
			public void run() {
				textViewInit.setText("检测到新版本");
			}
		});
		UpdateManager updateManager = new UpdateManager(Main.this);
		updateManager.setUpdateCancelListener(new UpdateCancelListener() {
			@Override
			public void updateCancel(CancelEvent cancelEvent) {
				notifyCanGotoLoginActivity();
			}
		});
		updateManager.doUpdate(downloadUrl, Constants.UPDATE_APK_PATH + "szxy-android.apk", text);
	}

	private void gotoActivity(Class<?> targetClass, long keepTimeMillis) {
		// The runnable reads this field when it runs, not the parameter. If gotoActivity is called
		// again before the delay ends, every pending runnable opens the newest target.
		this.targetClass = targetClass;
		ThreadUtils.schedule(new Runnable() {
			@Override
			public void run() {
				_gotoActivity(Main.this.targetClass);
			}
		}, keepTimeMillis);

	}

	/**
	 * Synchronized on the activity so that wait() pairs with notify() in
	 * notifyCanGotoLoginActivity; the loop checks upgrading again after each wake-up, spurious
	 * ones included.
	 */
	private synchronized void _gotoActivity(Class<?> targetClass) {
		while (upgrading) {
			try {
				wait();
			} catch (InterruptedException e) {
				LogUtils.error("", e);
			}
		}
		Intent intent = new Intent();
		intent.setClass(Main.this, targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (targetClass.equals(LoginActivity.class)) {
			// Passed as the string "false", not as a boolean.
			intent.putExtra("system.auto.login", "false");
		}
		if (targetClass.equals(BindActivity.class)) {
			intent.putExtra("isBind", isBind);
			intent.putExtra("isChangePwd", isChangePwd);
			intent.putExtra("isValidate", isValidate);
			intent.putExtra("phone", getLoginedUser().getPhone());
		}
		startActivity(intent);
	}

	/**
	 * Called from the update cancel listener; notify wakes only one thread waiting in
	 * _gotoActivity.
	 */
	public synchronized void notifyCanGotoLoginActivity() {
		upgrading = false;
		notify();
	}

	private String encodeToUTF8(String source) {
		if (StringUtils.isEmpty(source)) {
			return source;
		} else {
			// Properties.load(InputStream) reads bytes as ISO-8859-1, so multibyte text arrives as
			// Latin-1 characters. Encoding back with ISO-8859-1 restores the original bytes, which
			// are then decoded as UTF-8.
			return StringUtil.newString(StringUtil.getBytes(source, "iso8859-1"), "utf-8");
		}
	}

	class UpgradeThread implements Runnable {
		public void run() {
			// 获取升级信息
			Looper.prepare();
			handler.post(new Runnable() {
				public void run() {
					textViewInit.setText("检查版本更新...");
				}
			});

			String webContent = null;
			try {
				webContent = HttpUtils.requestURL(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
			} catch (Exception e) {
				LogUtils.error("获取版本更新信息失败");
			}

			if (!Validators.isEmpty(webContent)) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(webContent.getBytes());

				Properties properties = new Properties();
				try {
					properties.load(inputStream);
				} catch (IOException e) {
					LogUtils.error(e);
				}
				// Stays -1 when the key is missing or not a number, since Integer.valueOf(null)
				// also throws NumberFormatException; the comparisons below then fail against any
				// local code of zero or more.
				int versionCode = -1;
				try {
					versionCode = Integer.valueOf(properties.getProperty("versionCode"));
				} catch (NumberFormatException e) {
					LogUtils.error(e);
				}
				int secondaryVersionCode = -1;
				try {
					secondaryVersionCode = Integer.valueOf(properties.getProperty("secondaryVersionCode"));
				} catch (NumberFormatException e) {
					LogUtils.error(e);
				}
				LogUtils.info("服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);
				LogUtils.info("本地主版号：" + systemConfig.getVersionCode() + "，次版本号:" + systemConfig.getSecondaryVersionCode());
				// A higher secondary code only refreshes the website configuration and stores the
				// new code in preferences; the app itself is not upgraded.
				if (secondaryVersionCode > systemConfig.getSecondaryVersionCode()) {
					updateDatabaseConfig(getText(R.string.dbconfig_update_url).toString());
					preferenceModel.saveSystemProperties("szxy.secondaryVersionCode", secondaryVersionCode, Types.INTEGER);
				}
				// A higher main code opens the update dialog; doAutoLogin below still runs, but
				// its navigation waits on upgrading.
				if (versionCode > systemConfig.getVersionCode()) {
					upgradeApplication(versionCode, encodeToUTF8(properties.getProperty("downloadUrl")),
							encodeToUTF8(properties.getProperty("updateText")));
				}
			}
			doAutoLogin();
			// Keeps this worker thread running its Looper after the checks and the auto-login call
			// return.
			Looper.loop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置欢迎界面的图片
	 */
	private void setWelcomeImg() {
		logoImgView.setVisibility(View.VISIBLE);
		logoImgView.setBackgroundResource(R.drawable.init_icon);
		mainBackground.setBackgroundResource(R.drawable.init_bg);

		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;// 月份
		int day = cal.get(Calendar.DAY_OF_MONTH);// 日期

		// Month and day are joined without padding, so January 1 is "11", April 5 is "45",
		// September 10 is "910" and October 1 is "101". The branches below are tried in order and
		// the first match wins; if none matches, the default background and logo set above stay.
		String month_day = String.valueOf(month) + String.valueOf(day);
		// 元旦
		if ("11".equals(month_day)) {
			mainBackground.setBackgroundResource(R.drawable.init_new_year_day);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 春节 除夕至正月初七
		else if ("一月初一".equals(getlunar(1)) || "一月初一".equals(getlunar(0)) || "一月初一".equals(getlunar(-1)) || "一月初一".equals(getlunar(-2))
				|| "一月初一".equals(getlunar(-3)) || "一月初一".equals(getlunar(-4)) || "一月初一".equals(getlunar(-5)) || "一月初一".equals(getlunar(-6))) {
			// Reached when lunar new year's day falls anywhere from tomorrow back to six days ago
			// (offsets +1 to -6), so today is its eve through the seventh day.
			mainBackground.setBackgroundResource(R.drawable.init_spring_festival);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 元宵节
		else if ("一月十五".equals(getlunar(0))) {
			mainBackground.setBackgroundResource(R.drawable.init_yuan_xiao);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 清明节 4月4日和4月5日
		else if ("44".equals(month_day) || "45".equals(month_day)) {
			mainBackground.setBackgroundResource(R.drawable.init_qing_ming);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 劳动节
		else if ("51".equals(month_day)) {
			mainBackground.setBackgroundResource(R.drawable.init_labor_day);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 儿童节
		else if ("61".equals(month_day)) {
			mainBackground.setBackgroundResource(R.drawable.init_childrens_day);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 端午节
		else if ("五月初五".equals(getlunar(0))) {
			mainBackground.setBackgroundResource(R.drawable.init_dragon_boat);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 教师节
		else if ("910".equals(month_day)) {
			mainBackground.setBackgroundResource(R.drawable.init_teachers_day);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 国庆节 10月1日至10月7日
		else if ("101".equals(getAfterMonthDayStr(0)) || "101".equals(getAfterMonthDayStr(-1)) || "101".equals(getAfterMonthDayStr(-2))
				|| "101".equals(getAfterMonthDayStr(-3)) || "101".equals(getAfterMonthDayStr(-4)) || "101".equals(getAfterMonthDayStr(-5))
				|| "101".equals(getAfterMonthDayStr(-6))) {
			// Reached when October 1 is today or up to six days ago, covering October 1 through 7.
			mainBackground.setBackgroundResource(R.drawable.init_national_day);
			logoImgView.setVisibility(View.INVISIBLE);
		}
		// 中秋节 中秋节当天
		else if ("八月十五".equals(getlunar(0))) {
			mainBackground.setBackgroundResource(R.drawable.init_mid_autunmn);
			logoImgView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 获取偏移指定天数后的月日字符串
	 */
	private String getAfterMonthDayStr(int remind) {
		// remind shifts today by that many days, and a negative value moves back; for example -1
		// on March 1 gives the last day of February, "228" or "229".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, remind);
		int month = c.get(Calendar.MONTH) + 1;// 月份
		int day = c.get(Calendar.DAY_OF_MONTH);// 日期
		return String.valueOf(month) + String.valueOf(day);
	}

	/**
	 * 得到 农历
	 * 
	 * @param remind 偏移天数
	 * @return 农历
	 */
	private String getlunar(int remind) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, remind);
		String date = new LunarUtils(c).toString();

		String sub_date = "";
		// Keeps only the tail of the lunar text. For length 10 it joins indices 5 to 7 with 8 to
		// 9, which are the last five characters. For length 9 it keeps the last four, and for any
		// other length only the last two.
		int strLen = date.length();
		if (strLen == 10) {
			sub_date = date.substring(strLen - 5, strLen - 2);
		}
		else if (strLen == 9) {
			sub_date = date.substring(strLen - 4, strLen - 2);
		}
		return sub_date + date.substring(strLen - 2);
	}
}
