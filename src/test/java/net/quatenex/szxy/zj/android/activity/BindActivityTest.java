/*
 * Drives the screens a login can lead to: phone binding, password change and login protection. It
 * types into their fields, clicks their buttons, then checks toasts, the next started intent and
 * the stored login user. Each step's started intent is handed to the next activity Robolectric
 * builds. Codes are read back from the shared server's record of the last code sent to a phone, so
 * a code must be requested before it can be typed.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest extends AppTestSupport {

	@Test
	public void bindsPhoneThenChangesPasswordWithSmsCodesAndOpensFrame() throws Exception {
		// The first login goes to BindActivity with both isBind and isChangePwd set, so one chain
		// of screens does the binding and then the password change.
		Intent intent = startedBy(loginOnScreen("liuyang", "ly123456"));
		assertEquals(BindActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isBind", false));
		assertTrue(intent.getBooleanExtra("isChangePwd", false));
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
		assertEquals("绑定手机", text(bind, R.id.title));
		// Clicking next with empty fields shows that the phone is demanded before the code, and
		// both before any code is requested.
		bind.findViewById(R.id.btnNext).performClick();
		assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.phoneInput, "13900000009");
		bind.findViewById(R.id.btnNext).performClick();
		assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
		enterCode(bind, "13900000009");
		intent = startedBy(bind);
		assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(BindActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13900000009", intent.getStringExtra("phone"));

		// The intent from the bind step opens BindActivity again in password mode, where
		// phoneInput takes the new password rather than a phone number.
		bind = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
		assertEquals("修改密码", text(bind, R.id.title));
		type(bind, R.id.phoneInput, "Ly2468ace");
		enterCode(bind, "13900000009");
		intent = startedBy(bind);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(FrameActivity.class.getName(), intent.getComponent().getClassName());
		// The new password must be stored for this account under the custom edition with
		// auto-login on, and a fresh login with it must no longer lead to BindActivity.
		LoginUser remembered = new LoginUserDaoAdapter().getLoginUser(ApplicationConfigHelper.getCustomEdition(), "liuyang");
		assertEquals("Ly2468ace", remembered.getPassword());
		assertTrue(remembered.isAutoLogin());
		assertFalse(startedBy(loginOnScreen("liuyang", "Ly2468ace")).getComponent().getClassName().equals(BindActivity.class.getName()));
	}

	@Test
	public void loginProtectionChecksCodeSentToAccountPhone() throws Exception {
		Intent intent = startedBy(loginOnScreen("sunli", "sl123456"));
		assertEquals(BindActivity.class.getName(), intent.getComponent().getClassName());
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
		assertEquals("登录保护", text(bind, R.id.title));
		// Login protection fills in the account's phone itself, so only the code is typed.
		assertEquals("13800000004", text(bind, R.id.phoneInput));
		// A wrong code is checked asynchronously, so the error toast is waited for rather than
		// read at once.
		type(bind, R.id.yzmInput, "000000x");
		bind.findViewById(R.id.btnNext).performClick();
		waitForToast("验证码错误");
		enterCode(bind, "13800000004");
		assertEquals(FrameActivity.class.getName(), startedBy(bind).getComponent().getClassName());
	}

	/** Logs in on the login screen as Main opens it. */
	private LoginActivity loginOnScreen(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("system.auto.login", "false")).setup().get();
		type(login, R.id.textUsername, username);
		type(login, R.id.textPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Asks for a code for the phone, types the one the stand-in sent and taps the button. */
	private void enterCode(BindActivity bind, final String phone) throws Exception {
		bind.findViewById(R.id.getYzmText).performClick();
		waitForToast("验证码已发送");
		type(bind, R.id.yzmInput, server.lastCode(phone));
		bind.findViewById(R.id.btnNext).performClick();
	}

	/**
	 * The login and code checks answer asynchronously, so this waits until the activity has
	 * started something. getNextStartedActivity consumes the intent, so each call sees a later
	 * start.
	 */
	private static Intent startedBy(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * Only the latest toast is compared, and it must match the text exactly; older toasts are not
	 * searched.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
