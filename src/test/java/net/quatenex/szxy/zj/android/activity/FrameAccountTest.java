/*
 * Logs in through the real login screen and opens the frame that login starts, then works the
 * settings tab. Switching to another account bound to the same phone restarts login in auto-login
 * mode and lands back in the frame as that account. Logging out must close the server's login log,
 * clear the logged-in flag, end the chat connection and show login again. Starts happen after
 * background work, so startedBy polls for each started intent.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.socket.MsgClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Switching account and logging out, from the settings tab of the frame. */
@RunWith(RobolectricTestRunner.class)
public class FrameAccountTest extends AppTestSupport {

	@Test
	public void switchesToAccountSharingThePhone() throws Exception {
		FrameActivity frame = frameAfterLogin("zhangwei", "zw123456").get();
		frame.findViewById(R.id.tabBtn4).performClick();
		frame.findViewById(R.id.changeAccountBtn).performClick();
		// A progress dialog shows while the account list loads. ProgressDialog extends
		// AlertDialog, so the wait skips it explicitly.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("张小明", shadowOf(choice).getItems()[0].toString());
		assertEquals(1, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(0);
		Intent intent = startedBy(frame);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// With "is.auto.login" set, the new login screen logs in by itself. Building it from this
		// intent goes straight to the frame and stores the chosen account as the last logged-in
		// user.
		assertTrue(intent.getBooleanExtra("is.auto.login", false));
		assertTrue(frame.isFinishing());

		assertEquals(FrameActivity.class.getName(), startedBy(Robolectric.buildActivity(LoginActivity.class, intent).setup().get())
				.getComponent().getClassName());
		assertEquals("43e9d71e31787cf8459f55ec45caccd6", ApplicationConfigHelper.getLastLoginedUserInfo(app).getAccountId());
	}

	@Test
	public void logoutClosesLoginLogAutoLoginAndChatThenShowsLogin() throws Exception {
		ActivityController<FrameActivity> controller = frameAfterLogin("wangfang", "wf123456");
		final FrameActivity frame = controller.get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The login log id is stored only once the server has opened the log. It is kept
				// so that exact log can be found again after logout.
				return !"".equals(PreferenceModel.instance(app).getSystemProperties("login_logId", "", Types.STRING));
			}
		});
		final String logId = (String) PreferenceModel.instance(app).getSystemProperties("login_logId", "", Types.STRING);
		final Thread[] chatOpen = new Thread[1];
		// A thread blocking on waitClose that is still alive after 50 ms shows the chat connection
		// is open. The last such thread is joined after logout to prove the connection closed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				chatOpen[0] = new Thread() {
					public void run() {
						MsgClient.getInstance().waitClose();
					}
				};
				chatOpen[0].start();
				chatOpen[0].join(50);
				return chatOpen[0].isAlive();
			}
		});

		frame.findViewById(R.id.tabBtn4).performClick();
		frame.findViewById(R.id.logoutBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (JSONObject log : server.loginLogs()) {
					if (log.optString("logId").equals(logId)) {
						// Passes only when the matching log is closed and the frame is finishing.
						// While no log with that id is listed, it keeps waiting.
						return frame.isFinishing() && !log.optBoolean("open");
					}
				}
				return false;
			}
		});
		controller.pause().stop().destroy();
		chatOpen[0].join(5000);
		assertFalse(chatOpen[0].isAlive());
		assertFalse((Boolean) PreferenceModel.instance(app).getSystemProperties("has_logined.state", true, Types.BOOLEAN));
		assertEquals(LoginActivity.class.getName(), startedBy(frame).getComponent().getClassName());
	}

	/** Logs in on the login screen as Main opens it and opens the frame it goes on to. */
	private ActivityController<FrameActivity> frameAfterLogin(String username, String password) throws Exception {
		// Setting "system.auto.login" to "false" stops login from running by itself, so the typed
		// credentials are used.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("system.auto.login", "false")).setup().get();
		((TextView) login.findViewById(R.id.textUsername)).setText(username);
		((TextView) login.findViewById(R.id.textPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		Intent intent = startedBy(login);
		assertEquals(FrameActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FrameActivity.class, intent).setup();
	}

	private static Intent startedBy(final Activity activity) throws Exception {
		// getNextStartedActivity consumes the intent. The one seen by the successful poll is
		// therefore kept in the array for the caller.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
