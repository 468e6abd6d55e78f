/*
 * Checks the app's default uncaught-exception handler with an exception raised here. The handler
 * must end the process through System.exit(1), which a temporary SecurityManager refuses and
 * records; it must mark the process killed, send one crash report starting with the exception's
 * text to SchoolServer, and show the exit toast.
 */
package net.quatenex.szxy.zj.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends AppTestSupport {

	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionIsReportedWithToastThenProcessEnds() throws Exception {
		// A one-element array, so the anonymous SecurityManager can record the status it was asked
		// to exit with.
		final int[] exitStatus = { 0 };
		SecurityManager before = System.getSecurityManager();
		// the handler ends the process with System.exit(1): refused while this test runs
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit refused");
			}
		});
		try {
			// The handler runs on the test thread with a thread that was never started. Returning
			// normally means it did not try to exit, which fails the test.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"),
					new IllegalStateException("测试用的异常"));
			fail("the handler returned without ending the process");
		} catch (SecurityException e) {
			assertEquals("exit refused", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(1, exitStatus[0]);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		List<String> reports = server.crashReports();
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).startsWith("java.lang.IllegalStateException: 测试用的异常"));
		// The exception was created in this test, so its stack trace must include a frame from
		// this class.
		assertTrue(reports.get(0).contains("at " + CrashReportTest.class.getName()));
		// The toast is posted to the main looper, so the looper is idled before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("很抱歉,程序出现异常,即将退出,请重启", ShadowToast.getTextOfLatestToast());
	}
}
