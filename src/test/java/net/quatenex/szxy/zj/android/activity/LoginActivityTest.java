/*
 * Drives the login screen under Robolectric through its refusal paths and both success paths,
 * checking toasts, dialogs, the activity it starts and what it stores. Each test builds a
 * LoginActivity, types into the username and password fields, and clicks the login button. Because
 * the login work finishes off the main thread, the tests then poll with waitUntil. The first test
 * empties the server-config table for one click and restores it, so the later clicks run against
 * the original config. The second test checks the chooser that appears when one phone number
 * matches two accounts.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zj.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.model.PreferenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenOpensFrameAndRemembersUser() throws Exception {
		// The extra is set to "false" so that setup does not log in on its own and the screen
		// waits for the button.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("system.auto.login", "false")).setup().get();
		TextView username = (TextView) login.findViewById(R.id.textUsername);
		TextView password = (TextView) login.findViewById(R.id.textPassword);
		// With both fields empty, the username check answers first. The password check is reached
		// only after the username is filled in.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		username.setText("wangfang");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// started with no network, the splash left the server-config table empty: no login without a config
		WebsiteConfigDaoAdapter configs = new WebsiteConfigDaoAdapter();
		// The rows are copied before the table is cleared so they can be put back below. Without
		// that, the wrong-password and success clicks would also stop at the missing-config toast.
		List<WebsiteConfig> kept = configs.getAllWebsiteConfigs();
		configs.removeAllWebsiteConfigs();
		password.setText("wf123456");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("未获取到服务器配置，请联网后重新打开应用", ShadowToast.getTextOfLatestToast());
		// No dialog at all, not even the progress dialog, so the missing config stops the login
		// before any request starts.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		configs.addWebsiteConfigs(kept.toArray(new WebsiteConfig[kept.size()]));

		password.setText("wrong123");
		login.findViewById(R.id.btnLogin).performClick();
		// dialogShown waits past the progress dialog and returns the failure dialog that follows
		// it.
		AlertDialog failed = dialogShown();
		assertEquals("登录失败", shadowOf(failed).getTitle().toString());
		assertEquals("用户名或密码错误", shadowOf(failed).getMessage().toString());
		// A failed login starts no other activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		password.setText("wf123456");
		login.findViewById(R.id.btnLogin).performClick();
		// A one-element array lets the anonymous Callable hand the started intent out of call().
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(FrameActivity.class.getName(), next[0].getComponent().getClassName());
		// The login screen finishes itself after starting the frame.
		assertTrue(login.isFinishing());
		LoginUser remembered = new LoginUserDaoAdapter().getLoginUser(ApplicationConfigHelper.getCustomEdition(), "wangfang");
		assertEquals("wf123456", remembered.getPassword());
		assertTrue(remembered.isAutoLogin());
		// Read with false as the default, so a missing key fails the assertion instead of
		// throwing.
		assertTrue((Boolean) PreferenceModel.instance(app).getSystemProperties("has_logined.state", false, Types.BOOLEAN));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the server's login log for the account id, because the log entry arrives
				// after the frame has already started.
				return server.loginLogs().toString().contains("e400374a3b4f4aeb03f1ab3de61d6b88");
			}
		});
	}

	@Test
	public void phoneSharedByTwoAccountsAsksWhichOneToLogInAs() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.textUsername)).setText("13900000001");
		((TextView) login.findViewById(R.id.textPassword)).setText("zw123456");
		login.findViewById(R.id.btnLogin).performClick();
		AlertDialog choice = dialogShown();
		// Item 1 of the chooser is the second of the accounts that share the phone number.
		// Clicking it carries on the login as that account.
		assertEquals("张小明", shadowOf(choice).getItems()[1].toString());
		shadowOf(choice).clickOnItem(1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).getNextStartedActivity() != null;
			}
		});
		// The stored last-logged-in account id shows that the chosen item, not the first match,
		// decided the login.
		assertEquals("43e9d71e31787cf8459f55ec45caccd6", ApplicationConfigHelper.getLastLoginedUserInfo(app).getAccountId());
	}

	/** The dialog the login shows after its progress dialog. */
	private static AlertDialog dialogShown() throws Exception {
		// Both checks are needed because ProgressDialog is itself an AlertDialog, and while the
		// request runs it is the latest dialog.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
