/*
 * Drives the launcher activity Main against SchoolServer. The first test checks that the splash
 * fills the empty config table and opens LoginActivity, and that a second launch with a remembered
 * auto-login user goes straight to FrameActivity, with the login seen in the server's log. The
 * second test offers an upgrade and walks through putting it off, downloading and installing it,
 * and a failed download. offered() and nextStarted() wait through AppTestSupport.waitUntil for the
 * dialog or for the next started activity.
 */
package net.quatenex.szxy.zj.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.activity.FrameActivity;
import net.quatenex.szxy.zj.android.activity.LoginActivity;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.LoginUserDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.model.SystemConfigModel;
import net.quatenex.szxy.zj.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zj.android.socket.MsgClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

/** The splash starts with an empty server-config table, so it does not use AppTestSupport. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private SchoolServer server;

	@Before
	public void startServer() throws Exception {
		// The logged-in user is held statically and is reset here; unlike AppTestSupport, no
		// config row is inserted.
		BaseActivity.setLoginedUser(null);
		server = SchoolServer.start(18080, 18081);
	}

	@After
	public void stopServer() {
		MsgClient.getInstance().close();
		server.stop();
	}

	@Test
	public void splashRefreshesServerListThenOpensLoginOrLogsInRememberedUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String edition = ApplicationConfigHelper.getCustomEdition();
		assertNull(new WebsiteConfigModel(app).getWebsiteConfig(edition));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// No remembered user exists yet, so LoginActivity is told not to log in automatically.
		assertEquals("false", next.getStringExtra("system.auto.login"));
		assertEquals("更新数据库配置成功", ((TextView) main.findViewById(R.id.textViewInit)).getText().toString());
		// The refresh also stores a secondary version code of 2.
		assertEquals(2, SystemConfigModel.instance(app).getSecondaryVersionCode());
		WebsiteConfig config = new WebsiteConfigModel(app).getWebsiteConfig(edition);
		// The refreshed row points at the same two ports SchoolServer was started on.
		assertEquals("http://127.0.0.1:18080", config.getEtohUrl());
		assertEquals("127.0.0.1:18081", config.getWeixinServerUrl());

		LoginUser remembered = new LoginUser();
		remembered.setRegionId(edition);
		remembered.setUsername("wangfang");
		remembered.setPassword("wf123456");
		// A remembered user with autoLogin, together with the has_logined.state preference below,
		// makes the next launch skip the login screen.
		remembered.setAutoLogin(true);
		new LoginUserDaoAdapter().addLoginUser(remembered);
		PreferenceModel.instance(app).saveSystemProperties("has_logined.state", true, Types.BOOLEAN);
		next = nextStarted(Robolectric.buildActivity(Main.class).setup().get());
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		// The account id stored for wangfang is the one then looked for in the server's login log.
		assertEquals("e400374a3b4f4aeb03f1ab3de61d6b88", ApplicationConfigHelper.getLastLoginedUserInfo(app).getAccountId());
		// The server records the login asynchronously, so its log is polled instead of read once.
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.loginLogs().toString().contains("e400374a3b4f4aeb03f1ab3de61d6b88");
			}
		});
	}

	@Test
	public void newerVersionIsOfferedThenPutOffDownloadedAndInstalledOrFailsToDownload() throws Exception {
		// A versionCode of 255 makes the server offer an upgrade, so the splash shows the update
		// dialog before going on.
		server.upgrade().put("versionCode", 255);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog offer = offered();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		assertEquals("修复已知问题", shadowOf(offer).getMessage().toString());
		// The negative button puts the upgrade off, and the splash continues to LoginActivity.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		main = Robolectric.buildActivity(Main.class).setup().get();
		offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(main);
		File saved = new File(Constants.UPDATE_APK_PATH + "szxy-android.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be complete: 64 * 1024 = 65536 bytes, with the progress dialog
		// at 100.
		assertEquals(64 * 1024, saved.length());
		assertEquals(100, ((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getProgress());
		// the installer replaces the app; here the splash's waiting thread is let go
		main.notifyCanGotoLoginActivity();

		// A download path the server does not have makes the download fail; the splash shows 下载失败
		// and still opens LoginActivity.
		server.upgrade().put("downloadUrl", "/missing.apk");
		main = Robolectric.buildActivity(Main.class).setup().get();
		offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	/** The 软件更新 dialog the splash shows. */
	private static AlertDialog offered() throws Exception {
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Requiring isShowing skips a dialog already dismissed by an earlier button click,
				// so the dialog of the Main just built is returned.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		AppTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so every started activity
				// is returned once and each call waits for a new one.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
