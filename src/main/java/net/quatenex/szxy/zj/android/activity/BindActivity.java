/*
 * One screen runs three flows, chosen by intent extras: binding a phone number, changing the
 * password, or a login-protection SMS check. Each flow relabels the same two inputs and gives the
 * confirm button a different async task, and all three send the logged-in user in Params. The "get
 * code" link requests an SMS code, then locks itself for a 120-second countdown. On success each
 * flow finishes all activities and starts a new screen. Binding with isChangePwd set reopens this
 * activity in change-password mode; every other success path calls saveLocal first and then opens
 * FrameActivity.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Map;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.asynctask.BindPhoneTask;
import net.quatenex.szxy.zj.android.asynctask.CheckLoginVerifyTask;
import net.quatenex.szxy.zj.android.asynctask.GetYzmTask;
import net.quatenex.szxy.zj.android.asynctask.ModifyPasswordTask;
import net.quatenex.szxy.zj.android.common.DoAfterOperation;
import net.quatenex.szxy.zj.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.model.ActivityManager;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

public class BindActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.showWord)
	private TextView showWord;
	@InjectView(R.id.phoneTitle)
	private TextView phoneTitle;
	@InjectView(R.id.phoneInput)
	private EditText phoneInput;
	@InjectView(R.id.yzmTitle)
	private TextView yzmTitle;
	@InjectView(R.id.btnNext)
	private Button btnNext;
	@InjectView(R.id.yzmInput)
	private EditText yzmInput;
	@InjectView(R.id.getYzmText)
	private TextView getYzmText;
	/**
	 * Mode flags read once in onCreate. isBind is checked before isChangePwd, and when both are
	 * false the screen runs login protection.
	 */
	boolean isBind;
	boolean isChangePwd;
	/**
	 * Only decides whether the return button is shown and wired.
	 */
	boolean isNeedBack;
	/**
	 * onCreate overwrites this with the "phone" extra, so it is null when that extra is absent.
	 * Bind mode and getYzm read it back from the input field.
	 */
	private String phone = ""; // 手机号
	private String yzm = ""; // 获取的短信验证码
	/**
	 * Stays null until a change-password submit. saveLocal stores it in place of the current
	 * password when it is non-empty.
	 */
	private String newPassword; // 新密码
	/**
	 * Posts the countdown timer and the first-login work to the thread that created the activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Resolved in initWidgets and attached to the SMS code request in getYzm.
	 */
	private WebsiteConfig websiteConfig;
	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
	private LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter();
	private PreferenceModel preferenceModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_phone);
		isBind = this.getIntent().getBooleanExtra("isBind", false);
		isChangePwd = this.getIntent().getBooleanExtra("isChangePwd", false);
		isNeedBack = this.getIntent().getBooleanExtra("isNeedBack", false);
		phone = this.getIntent().getStringExtra("phone");
		preferenceModel = PreferenceModel.instance(this);
		initWidgets();
	}

	private void initWidgets() {
		if (isNeedBack) {
			returnBtn.setVisibility(View.VISIBLE);
			returnBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					onBackPress();
				}
			});
		}

		Map<String, WebsiteConfig> websiteConfigs = websiteConfigDaoAdapter.getAllWebsiteConifgsMap();
		// The lookup is keyed by the custom edition, so the value is null when no config is stored
		// for it.
		websiteConfig = websiteConfigs.get(ApplicationConfigHelper.getCustomEdition());
		if (isBind) {
			title.setText("绑定手机");
			showWord.setText("为了你的账户安全，登录前请绑定手机号码");
			btnNext.setText("绑定");
			btnNext.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					BindActivity.showSoftInput(BindActivity.this, phoneInput, false);
					yzm = yzmInput.getText().toString();
					phone = phoneInput.getText().toString();
					if (Validators.isEmpty(phone)) {
						ToastUtils.displayTextShort(BindActivity.this, "请先输入手机号");
						return;
					}

					if (Validators.isEmpty(yzm)) {
						ToastUtils.displayTextShort(BindActivity.this, "请先输入验证码");
						return;
					}

					// The bind request carries both the code and the phone just read from the
					// inputs; the logged-in user travels in Params.
					BindPhoneTask bpt = new BindPhoneTask(BindActivity.this, true, yzm, phone);
					bpt.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Result result) {
							ToastUtils.displayTextShort(BindActivity.this, result.getMessage());
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

							// 需要修改密码，跳转至修改密码页面
							if (isChangePwd) {
								// The new intent carries only isChangePwd and phone, so isBind
								// reads as false there and the new instance opens in
								// change-password mode. That instance still knows the phone for
								// its code request.
								intent.setClass(BindActivity.this, BindActivity.class);
								intent.putExtra("isChangePwd", isChangePwd);
								intent.putExtra("phone", BindActivity.this.phone);
							} else {
								// 绑定手机跳转至主页面 存储登录信息保存信息免登陆
								intent.setClass(BindActivity.this, FrameActivity.class);
								saveLocal();

							}
							// Existing activities are finished before the next screen starts, so
							// back navigation cannot return to this flow.
							ActivityManager.finishAllActivities();
							startActivity(intent);

						}
					});

					bpt.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

						@Override
						public void failCallback(Result result) {
							ToastUtils.displayTextShort(BindActivity.this, result.getMessage());

						}
					});

					bpt.execute(new Params(getLoginedUser()));
				}
			});
		} else {
			// 修改密码
			if (isChangePwd) {
				title.setText("修改密码");
				showWord.setText("为了你的账户安全，请修改密码。\r\n密码规则:密码需由8位以上字母+数字组成，不能出现3位及以上的连续正序或倒序数字或字母，密码中不能出现完整的用户名（不区分大小写）和手机号码");
				phoneTitle.setText("新密码");
				// The phone field is reused for the new password, so it is switched to plain text
				// input to allow letters.
				phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
				btnNext.setText("确定修改");

				btnNext.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						BindActivity.showSoftInput(BindActivity.this, phoneInput, false);
						newPassword = phoneInput.getText().toString();
						yzm = yzmInput.getText().toString();
						if (Validators.isEmpty(newPassword)) {
							ToastUtils.displayTextShort(BindActivity.this, "请先输入新密码");
							return;
						}

						if (Validators.isEmpty(yzm)) {
							ToastUtils.displayTextShort(BindActivity.this, "请先输入验证码");
							return;
						}
						ModifyPasswordTask mpt = new ModifyPasswordTask(BindActivity.this, true, yzm, newPassword);
						mpt.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							public void successCallback(Result r) {
								ToastUtils.displayTextShort(BindActivity.this, r.getMessage());
								Intent i = new Intent();
								ActivityManager.finishAllActivities();
								i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								i.setClass(BindActivity.this, FrameActivity.class);
								saveLocal();
								BindActivity.this.startActivity(i);
							}
						});

						mpt.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							@Override
							public void failCallback(Result r) {
								// Clearing the value means a later saveLocal cannot store a
								// password the server rejected.
								newPassword = "";
								ToastUtils.displayTextShort(BindActivity.this, r.getMessage());
							}
						});

						mpt.execute(new Params(getLoginedUser()));
					}

				});
			} else {
				// 登录保护
				title.setText("登录保护");
				// Login protection sends the code to the phone from the intent, shown read-only.
				phoneInput.setText(phone);
				phoneInput.setEnabled(false);

				btnNext.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						BindActivity.showSoftInput(BindActivity.this, phoneInput, false);
						yzm = yzmInput.getText().toString();
						if (Validators.isEmpty(phone)) {
							ToastUtils.displayTextShort(BindActivity.this, "请先输入手机号");
						}

						if (Validators.isEmpty(yzm)) {
							ToastUtils.displayTextShort(BindActivity.this, "请先输入验证码");
							return;
						}
						// Only the code is sent here; the phone is not part of this request.
						CheckLoginVerifyTask mpt = new CheckLoginVerifyTask(BindActivity.this, true, yzm);
						mpt.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							public void successCallback(Result r) {
								Intent i = new Intent();
								ActivityManager.finishAllActivities();
								i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								i.setClass(BindActivity.this, FrameActivity.class);
								saveLocal();
								BindActivity.this.startActivity(i);
							}
						});

						mpt.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							@Override
							public void failCallback(Result r) {
								ToastUtils.displayTextShort(BindActivity.this, r.getMessage());
							}
						});

						mpt.execute(new Params(getLoginedUser()));
					}

				});

			}
		}

		// 获取验证码点击事件
		getYzmText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getYzm();
			}
		});
	}

	// 获取验证码
	private void getYzm() {
		// 关闭软键盘
		BindActivity.showSoftInput(this, phoneInput, false);
		yzmInput.setText("");

		// In change-password mode the phone input holds the new password, so the phone from the
		// intent is kept. The other two modes read it from the field.
		if (isBind || !isChangePwd)
			phone = phoneInput.getText().toString();

		if (checkPhone(phone) == false) {
			return;
		}
		GetYzmTask yzmTask = new GetYzmTask(this);
		yzmTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				ToastUtils.displayTextShort(BindActivity.this, "验证码已发送");
				// Posting through the handler creates and starts the CountDownTimer on the
				// handler's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 120000 ms total with 1000 ms ticks. With 59500 ms left, integer division
						// shows "59秒后可重发". Each tick removes the click listener, and onFinish
						// restores the label, colour and listener.
						new CountDownTimer(120000L, 1000L) {
							public void onTick(long millisUntilFinished) {
								getYzmText.setText(millisUntilFinished / 1000L + "秒后可重发");
								getYzmText.setTextColor(getResources().getColor(R.color.color_hint_text));
								getYzmText.setOnClickListener(null);
							}

							public void onFinish() {
								getYzmText.setText("获取验证码");
								getYzmText.setTextColor(getResources().getColor(R.color.color_get_yzm));
								getYzmText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										getYzm();
									}
								});
							}
						}.start();
					}
				});
			}
		});

		yzmTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			public void failCallback(Result r) {
				ToastUtils.displayTextShort(BindActivity.this, r.getMessage());

			}
		});

		// The code request gets a fresh LoginedUser holding only the website config and the phone,
		// not the logged-in user.
		LoginedUser loginedUser = new LoginedUser();
		loginedUser.setWebsiteConfig(websiteConfig);
		loginedUser.setPhone(phone);
		yzmTask.execute(new Params(loginedUser));
	}

	/**
	 * Rejects only an empty value; the number's format is not checked.
	 */
	private boolean checkPhone(String phone) {
		if (Validators.isEmpty(phone)) {
			ToastUtils.displayTextShort(BindActivity.this, "请输入手机号码");
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 描述:软键盘显示设置
	 */
	public static void showSoftInput(Activity activity, EditText view, boolean isShow) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Stores the login for auto-login and runs first-login bookkeeping. The record is keyed by
	 * region (the custom edition) and username: it is added if absent, otherwise modified, with
	 * autoLogin set to true. It then clears the per-account first-login flags, logs the login and
	 * sets has_logined.state.
	 */
	public void saveLocal() {
		final String accountId = getLoginedUser().getAccountId();
		String username = getLoginedUser().getUsername();
		String regionId = ApplicationConfigHelper.getCustomEdition();

		// Used only as an existence check to choose between add and modify; its fields are not
		// copied into li.
		LoginUser loginUser = loginUserDaoAdapter.getLoginUser(regionId, username);

		LoginUser li = new LoginUser();
		li.setRegionId(regionId);
		li.setUsername(username);
		// A password changed on this screen takes precedence over the one held by the logged-in
		// user.
		li.setPassword(Validators.isEmpty(newPassword) ? getLoginedUser().getPassword() : newPassword);
		li.setAutoLogin(true);

		if (loginUser == null) {
			loginUserDaoAdapter.addLoginUser(li);
		} else {
			loginUserDaoAdapter.modifyLoginUser(li);
		}

		// A missing key defaults to true, so the first call for an account finds it true and
		// stores false.
		if ((Boolean) preferenceModel.getSystemProperties("new_login_activity" + getLoginedUser().getAccountId(), true,
				Types.BOOLEAN)) {
			preferenceModel.saveSystemProperties("new_login_activity" + getLoginedUser().getAccountId(), false,
					Types.BOOLEAN);
		}

		// 如果是新登录，则进行首次登录后操作
		if ((Boolean) preferenceModel.getSystemProperties("new_login" + accountId, true, Types.BOOLEAN)) {
			// The flag is saved as false before DoAfterOperation is posted, so that work runs only
			// on the first saveLocal for this account.
			preferenceModel.saveSystemProperties("new_login" + accountId, false, Types.BOOLEAN);
			final String userId = getLoginedUser().getUserId();
			final WebsiteConfig config = getLoginedUser().getWebsiteConfig();

			// Posted rather than called, so it runs after the calling success callback has started
			// the next activity.
			handler.post(new Runnable() {
				@Override
				public void run() {
					new DoAfterOperation().doAfter(accountId, userId, config, BindActivity.this);
				}
			});
		}
		SzxyHttpUtils.logLogin(this, getLoginedUser().getWebsiteConfig(), accountId);

		PreferenceModel.instance(BindActivity.this).saveSystemProperties("has_logined.state", true, Types.BOOLEAN);
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the superclass; no timer or task is cancelled here.
		super.onDestroy();
	}

}
