/*
 * Helpers shared by the message tests: they reach screens by the same taps a user makes, bind list
 * rows, drive pickers started for a result, and poll the server's inbox and sent boxes. frame and
 * tile produce the intents that open checks and builds. picker and back share the request field,
 * so back must follow the picker call whose request it answers. The waiting helpers poll with
 * waitUntil, because loads and sends run on AsyncTask threads rather than on the test thread.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.util.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the message tests share: opening screens the way the user reaches them, and the stand-in's boxes. */
public abstract class MessageTestSupport extends AppTestSupport {
	/**
	 * Account ids of the test users. They are passed as the accountId of post and box and compared
	 * with what the server returns.
	 */
	protected static final String WANG = "e400374a3b4f4aeb03f1ab3de61d6b88", LI = "779093811955239c0614dad3e052e053",
			ZHAO = "fe77d75063639dede6867f5f2d05b4c1", SUN = "bcce6a573a8d71eafcb2713712cefc92",
			ZHANG = "dd88db574fe40c09afb9601e37f83a93", ZHOU = "a2adac0ae61f9984118e27c69b875c0d",
			LIU = "f6e2c4090bbc1da123c7f0c2b34eb372";

	/**
	 * Written by picker and read by back. A second picker call before back overwrites it.
	 */
	protected Intent request;

	protected FrameActivity frame(String username, String password) {
		// Logs in first so that FrameActivity is built for that user.
		login(username, password);
		return Robolectric.buildActivity(FrameActivity.class).setup().get();
	}

	/** Taps the home tile of the module and returns what it starts. */
	protected Intent tile(FrameActivity frame, ModuleType type) {
		// Teachers and parents each have their own grid, chosen by the logged-in user's role.
		GridView grid = (GridView) frame.findViewById(frame.getLoginedUser().isTeacher() ? R.id.teaAppGridView
				: R.id.parAppGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Views are taken straight from the adapter, so a tile is found even before the grid
			// lays out its children. Its tag is compared by identity with the ModuleType constant.
			View v = grid.getAdapter().getView(i, null, grid);
			if (v.getTag() == type) {
				grid.performItemClick(v, i, i);
				return shadowOf(frame).getNextStartedActivity();
			}
		}
		// Reached only when no adapter view carries the module as its tag.
		throw new AssertionError("no tile " + type);
	}

	/** The row at position of a list, bound by its own adapter (rows before it are bound first). */
	protected static View row(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// A header or footer wrapper is unwrapped so that positions count from the first data row.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		View v = null;
		// Every row up to the position is bound in order and only the last is returned. For
		// example, position 2 calls getView for 0, 1 and 2. A negative position returns null.
		for (int i = 0; i <= position; i++) {
			v = a.getView(i, null, list);
		}
		return v;
	}

	protected static int count(ListView list) {
		ListAdapter a = list.getAdapter();
		// Counts only the wrapped adapter's rows, never headers or footers.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Fails at once if the intent targets a different screen than the class asked for.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Taps the opener of the screen and opens the picker it starts for a result. */
	protected <T extends Activity> T picker(Activity screen, int openerId, Class<T> c) {
		screen.findViewById(openerId).performClick();
		// The started intent is kept so that back can answer this same request.
		request = shadowOf(screen).getNextStartedActivity();
		return open(c, request);
	}

	/** Hands what the finished picker set back to the screen that started it. */
	protected void back(Activity screen, Activity picker) {
		assertTrue(picker.isFinishing());
		// Passes the picker's result code and result intent to the screen's onActivityResult, as
		// the system does when a started-for-result activity returns.
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Ticks the people at these positions of a picker's list, once it has loaded. */
	protected static void tick(final ListView list, int... positions) throws Exception {
		for (final int position : positions) {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Waits for each position separately until the picker's list has an adapter
					// holding that row, since the list fills after a background load.
					return list.getAdapter() != null && count(list) > position;
				}
			});
			// The check box is clicked on a freshly bound view from row(), not on a child the list
			// has laid out.
			row(list, position).findViewById(R.id.selectCheckBox).performClick();
		}
	}

	/** Waits for the screen's data to load, taps the opener until its drop-down list shows, then picks the rows at these positions. */
	protected void pick(final View opener, int... positions) throws Exception {
		// Remembered so that a newly shown popup can be told apart from one shown earlier.
		final PopupWindow before = shadowOf(app).getLatestPopupWindow();
		// The cast lets the test read the AsyncTask pool's active count and queue, which the idle
		// check below needs.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// checked twice, as a task just handed to a new pool thread counts as active only once that thread runs
				boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
				// The pause leaves time for a task just handed over to be picked up before the
				// second read.
				Thread.sleep(100);
				return idle && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Clicks once on every poll, because the opener may show nothing until its data is
				// bound. The loop ends when a new popup window appears.
				opener.performClick();
				return shadowOf(app).getLatestPopupWindow() != before;
			}
		});
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		for (int position : positions) {
			// Clicks by position only, with a null view and id 0.
			list.performItemClick(null, position, 0);
		}
	}

	/** Waits for a new toast with the text. */
	protected static void toast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Resetting means a later call with the same text waits for a new toast rather than
		// matching this one.
		ShadowToast.reset();
	}

	/** Waits until the view with the id shows the text (the result banner of a send or reply). */
	protected static void shows(final Activity a, final int id, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** Waits until the box (inbox or sent) of the account for the type holds, or no longer holds, the text. */
	protected void inBox(final String accountId, final int type, final boolean inbox, final String text, final boolean holds)
			throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// holds chooses whether the wait is for the text to appear or to disappear.
				return box(accountId, type, inbox).contains(text) == holds;
			}
		});
	}

	protected String box(String accountId, int type, boolean inbox) {
		// The inbox flag picks the endpoint, and the message type goes as the msgType parameter.
		return post(inbox ? "/android/inboxV2.htm" : "/android/sentMessagesV2.htm", accountId, "msgType", String.valueOf(type));
	}

	/** A request to the stand-in as another client of it would make. */
	protected String post(String path, String accountId, String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("accountId", accountId);
		// kv is read as name and value pairs. With an odd count, kv[i + 1] throws
		// ArrayIndexOutOfBoundsException. A repeated name keeps its last value, and accountId can
		// be overwritten the same way.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// The account id goes both as a request parameter and as the third argument of
		// requestURLPost.
		return HttpUtils.requestURLPost("http://127.0.0.1:18080" + path, p, accountId);
	}
}
