/*
 * Login screen. It validates the typed credentials and runs LoginModel.login on a worker thread.
 * On success it posts back to the UI thread to run a server check, which routes either to
 * BindActivity or to the main FrameActivity. The user is remembered locally and has_logined.state
 * is set only when no binding, password change or validation is required. Auto-login from an
 * intent goes through the same path as a button press.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.CheckLoginTask;
import net.quatenex.szxy.zj.android.common.DoAfterOperation;
import net.quatenex.szxy.zj.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zj.android.entity.CheckLogin;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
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
import net.quatenex.szxy.zj.android.model.user.UserModel;
import net.quatenex.szxy.zj.android.util.DeviceUtils;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	@InjectView(R.id.textUsername)
	private EditText textUsername;
	@InjectView(R.id.textPassword)
	private EditText textPassword;
	@InjectView(R.id.btnLogin)
	private Button btnLogin;
	@InjectView(R.id.wangJiMiMaText)
	private TextView wangJiMiMaText;
	@InjectView(R.id.regionLayout)
	private RelativeLayout regionLayout;
	/**
	 * Created on the UI thread; the login worker posts through it to get back onto that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept in a field because checkLogin later reads the etoh password from the same LoginModel
	 * instance that performed the login.
	 */
	private LoginModel loginModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		regionLayout.setVisibility(LocalizationHelper.showRegionType() == 1 ? View.VISIBLE : View.GONE);
		// Pre-fills only the username of the remembered user for this edition; the password field
		// stays empty.
		LoginUser loginUser = new UserModel(this).getLoginUser(ApplicationConfigHelper.getCustomEdition());
		if (loginUser != null) {
			textUsername.setText(loginUser.getUsername());
		}
		wangJiMiMaText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, WangJiMiMaActivity.class));
			}
		});
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// 切换账号时自动登录
		if (getIntent().getBooleanExtra("is.auto.login", false)) {
			// When is.auto.login is set, both fields are filled from the intent extras and login()
			// runs at once, passing through the same checks as a button press.
			textUsername.setText(getIntent().getStringExtra("auto.login.username"));
			textPassword.setText(getIntent().getStringExtra("auto.login.password"));
			login();
		}
	}

	private void login() {
		// The username is trimmed, but the password is used exactly as typed, so spaces in a
		// password are kept.
		String username = textUsername.getText().toString().trim();
		String password = textPassword.getText().toString();
		if (Validators.isEmpty(username)) {
			ToastUtils.displayTextShort(this, getString(R.string.qing_shu_ryhm));
			return;
		}
		if (Validators.isEmpty(password)) {
			ToastUtils.displayTextShort(this, getString(R.string.qing_shu_rmm));
			return;
		}
		// Without a stored website config for this edition there is no server to log in to, so the
		// attempt stops with a message.
		WebsiteConfig websiteConfig = getWebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		if (websiteConfig == null) {
			ToastUtils.displayTextShort(this, "未获取到服务器配置，请联网后重新打开应用");
			return;
		}
		LoginUser loginUser = new LoginUser();
		loginUser.setRegionId(ApplicationConfigHelper.getCustomEdition());
		loginUser.setUsername(username);
		loginUser.setPassword(password);
		loginUser.setAutoLogin(true);
		loginModel = new LoginModel(this, websiteConfig, loginUser, true);
		// The dialog is shown on the UI thread. The worker passes it to ProgressDialogUtil.dismis
		// with the handler whether login succeeds or fails.
		final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "正在登录...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// login() blocks this worker thread. On false, the worker simply ends after the
				// dialog is handed off.
				boolean success = loginModel.login();
				ProgressDialogUtil.dismis(progressDialog, handler);
				if (success) {
					// checkLogin builds and runs a task that uses views, so it is posted to the UI
					// thread instead of being called here.
					handler.post(new Runnable() {
						@Override
						public void run() {
							checkLogin();
						}
					});
				}
			}
		}).start();
	}

	private void checkLogin() {
		final LoginedUser user = getLoginedUser();
		// Runs only after a successful login. The check sends the account id, this LoginModel's
		// etoh password and the device IMEI.
		CheckLoginTask checkLoginTask = new CheckLoginTask(this, true, user.getAccountId(), loginModel.getEtohPassword(),
				DeviceUtils.getInstance(this).getImei());
		checkLoginTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				CheckLogin checkLogin = (CheckLogin) result.getObject();
				Intent intent = new Intent();
				// Any one of the three flags sends the user to BindActivity with all three flags
				// and the phone number, and the user is not saved locally on that path.
				if (checkLogin.isNeedBind() || checkLogin.isNeedModify() || checkLogin.isNeedValidate()) {
					intent.setClass(LoginActivity.this, BindActivity.class);
					intent.putExtra("isBind", checkLogin.isNeedBind());
					intent.putExtra("isChangePwd", checkLogin.isNeedModify());
					intent.putExtra("isValidate", checkLogin.isNeedValidate());
					intent.putExtra("phone", user.getPhone());
				} else {
					// Only a check with all three flags false saves the user before the main frame
					// opens.
					saveLocal(user);
					intent.setClass(LoginActivity.this, FrameActivity.class);
				}
				startActivity(intent);
				// Finishing removes the login screen from the back stack on both paths.
				finish();
			}
		});
		checkLoginTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// A failed check only shows the server's message and leaves the user on this
				// screen to try again.
				ToastUtils.displayTextShort(LoginActivity.this, result.getMessage());
			}
		});
		checkLoginTask.execute(new Params(user));
	}

	/**
	 * 记住登录用户，并做登录后的操作
	 */
	private void saveLocal(LoginedUser user) {
		String regionId = ApplicationConfigHelper.getCustomEdition();
		LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
		// Builds a new record from the logged-in user's name and password, with the current
		// edition as the region id.
		LoginUser li = new LoginUser();
		li.setRegionId(regionId);
		li.setUsername(user.getUsername());
		li.setPassword(user.getPassword());
		li.setAutoLogin(true);
		// Adds the record on the first login and updates it on later ones, keeping one record per
		// username and region.
		if (loginUserDaoAdapter.getLoginUser(regionId, user.getUsername()) == null) {
			loginUserDaoAdapter.addLoginUser(li);
		} else {
			loginUserDaoAdapter.modifyLoginUser(li);
		}
		PreferenceModel preferenceModel = PreferenceModel.instance(this);
		// The new_login flag for this account defaults to true, so DoAfterOperation runs only on
		// the first complete login for each account, after which the flag is stored as false.
		if ((Boolean) preferenceModel.getSystemProperties("new_login" + user.getAccountId(), true, Types.BOOLEAN)) {
			preferenceModel.saveSystemProperties("new_login" + user.getAccountId(), false, Types.BOOLEAN);
			new DoAfterOperation().doAfter(user.getAccountId(), user.getUserId(), user.getWebsiteConfig(), this);
		}
		SzxyHttpUtils.logLogin(this, user.getWebsiteConfig(), user.getAccountId());
		// The logged-in flag is set last, after the record is saved and the login is logged;
		// FrameActivity's logout clears it again.
		preferenceModel.saveSystemProperties("has_logined.state", true, Types.BOOLEAN);
	}
}
