/*
 * Base for the Robolectric app tests. Before each test it clears the statically held logged-in
 * user and the caches, starts SchoolServer on ports 18080 and 18081, and stores a config row
 * pointing at those ports; after each test it closes the MsgClient singleton and stops the server.
 * login() goes through LoginModel with that config and returns what the app stored, and waitUntil
 * lets main-thread work run while waiting on a condition.
 */
package net.quatenex.szxy.zj.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.model.LoginModel;
import net.quatenex.szxy.zj.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolServer;

/**
 * Starts the school-backend stand-in for each test, with the config row the app reads its address from, and logs in
 * through the app's own LoginModel.
 */
public abstract class AppTestSupport {
	protected SchoolServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// BaseActivity holds the logged-in user statically, so it would otherwise carry over from
		// an earlier test in the same JVM.
		BaseActivity.setLoginedUser(null);
		CacheUtils.clearAll();
		server = SchoolServer.start(18080, 18081);
		// The HTTP address and host:port in this row must match the two ports passed to
		// SchoolServer.start above.
		new WebsiteConfigDaoAdapter().addWebsiteConfigs(new WebsiteConfig(new String[] { "330000", "本地",
				"http://127.0.0.1:18080", "127.0.0.1:18081" }));
	}

	@After
	public void stopServer() {
		// MsgClient is a singleton, so it is closed before the server stops to keep a connection
		// from carrying over into the next test.
		MsgClient.getInstance().close();
		server.stop();
	}

	protected LoginedUser login(String username, String password) {
		LoginUser loginUser = new LoginUser();
		loginUser.setRegionId(ApplicationConfigHelper.getCustomEdition());
		loginUser.setUsername(username);
		loginUser.setPassword(password);
		// The config is looked up by the custom edition, the same value used as the login's
		// region; login() must return true, or the test fails here.
		assertTrue(new LoginModel(app, new WebsiteConfigModel(app).getWebsiteConfig(ApplicationConfigHelper
				.getCustomEdition()), loginUser, false).login());
		return ApplicationConfigHelper.getLastLoginedUserInfo(app);
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s. Each round first runs the tasks queued on the main looper, so
		// results that workers post there are seen, then checks and sleeps 20 ms; running out of
		// time fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
