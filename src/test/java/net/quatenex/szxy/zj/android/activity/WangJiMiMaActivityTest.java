/*
 * Drives the password-recovery screen end to end. It is reached by clicking a link on the login
 * screen. Each press of the retrieve button is then checked against the toast it raises while the
 * form is filled in step by step. The verification code is read back from the test server's record
 * for the phone number.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WangJiMiMaActivityTest extends AppTestSupport {
	/**
	 * Set once, from the intent the login screen started; type and retrieve both act on it, so
	 * neither may run before it is assigned.
	 */
	private WangJiMiMaActivity screen;

	@Test
	public void forgotPasswordSendsCodeToAccountPhoneAndChecksIt() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wangJiMiMaText).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(WangJiMiMaActivity.class.getName(), next.getComponent().getClassName());
		// Built from the captured intent rather than a fresh one, so any extras the login screen
		// put in reach the screen.
		screen = Robolectric.buildActivity(WangJiMiMaActivity.class, next).setup().get();

		assertEquals("请先输入账号", retrieve());
		type(R.id.usernameEditText, "wangfang");
		type(R.id.phoneNumEditText, "13800000002");
		// The typed phone differs from the phone bound to the account, so retrieval is refused
		// before any code is sent.
		assertEquals("手机号与账号绑定的手机号不一致", retrieve());
		type(R.id.phoneNumEditText, "13800000001");
		screen.findViewById(R.id.huoQuYzmBtn).performClick();
		toast("验证码已发送");
		// Prefixing x makes the entry wrong while still containing the real code, so a loose match
		// would not pass.
		type(R.id.checkNumEditText, "x" + server.lastCode("13800000001"));
		assertEquals("验证码错误", retrieve());
		type(R.id.checkNumEditText, server.lastCode("13800000001"));
		// The phone is masked to its first three and last three digits with five stars between:
		// 13800000001 gives 138, then *****, then 001.
		assertEquals("密码已发送至手机138*****001", retrieve());
	}

	private void type(int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private String retrieve() throws Exception {
		// The toast is cleared first so that an earlier toast cannot end the wait; waitUntil then
		// polls until this click has raised a new one.
		ShadowToast.reset();
		screen.findViewById(R.id.quHuiMMBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Unlike retrieve, this helper does not reset the toast, so a matching toast that is already
	 * showing also ends the wait.
	 */
	private void toast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
