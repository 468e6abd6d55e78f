/*
 * Runs the app end to end on a 360 × 640 dp xhdpi screen with native graphics. SchoolServer and a
 * ChatServer tied to it run for the whole run and are stopped in finally. Main's next intent
 * builds LoginActivity; typing wangfang's credentials and clicking login leads to the intent for
 * the screen that follows, which is built by its class name. After about 1 s of main-looper work,
 * the visible texts of that screen are printed and its window is drawn into
 * target/start-screen.png.
 */
package net.quatenex.szxy.zj.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.quatenex.szxy.zj.android.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ChatServer;
import standin.SchoolServer;

/**
 * The start (not a test: run it with mvn -q -o test -Dtest=StartApp). Starts the stand-in servers, opens the launcher
 * activity Main, lets it check for an upgrade and refresh the server list, logs in on the login screen it goes on to
 * as the teacher 王芳, and prints and saves (target/start-screen.png) the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		SchoolServer school = SchoolServer.start(18080, 18081);
		ChatServer chat = ChatServer.start(18081, school);
		try {
			Activity main = Robolectric.buildActivity(Main.class).setup().get();
			Intent next = nextStarted(main);
			// Building LoginActivity with Main's intent keeps whatever extras Main put on it.
			Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
			((TextView) login.findViewById(R.id.textUsername)).setText("wangfang");
			((TextView) login.findViewById(R.id.textPassword)).setText("wf123456");
			login.findViewById(R.id.btnLogin).performClick();
			next = nextStarted(login);
			// The next screen's class is read from the intent, so the run works whichever activity
			// login opens.
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// 50 rounds of idling 20 ms apart give the screen about 1 s to finish loading before
			// it is read and drawn.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			StringBuilder texts = new StringBuilder();
			texts(screen.getWindow().getDecorView(), texts);
			System.out.println("Screen reached: " + screen.getClass().getName() + "\n" + texts);
			View decor = screen.getWindow().getDecorView();
			// The bitmap takes the laid-out size of the whole window, which at xhdpi's 2x density
			// is about 720 px wide for the 360 dp screen.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			chat.stop();
			school.stop();
		}
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 500 rounds, 20 ms apart (about 10 s); each round runs main-looper tasks first so
		// that an activity started from a posted task is seen.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException(activity.getClass().getSimpleName() + " started no screen");
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden view ends the walk for its whole subtree, so texts under a hidden parent are
		// never printed.
		if (!view.isShown()) {
			return;
		}
		// Only TextViews with non-empty text are printed, each indented by two spaces, in
		// depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
