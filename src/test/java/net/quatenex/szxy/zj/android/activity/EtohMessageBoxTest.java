/*
 * Drives the message boxes through their real screens under Robolectric. Messages are first posted
 * to the server as one sender. A frame is then opened as another user, a row of its messages tab
 * is tapped to get the box's start intent, and the box is opened from that intent. Lists fill
 * asynchronously, so every check on rows first waits with rowsOf or waitUntil for an exact row
 * count. After each read, reply or delete, the stored boxes are read back through box and inBox to
 * confirm that the server changed, not just the screen.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.zj.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.zj.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.zj.android.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Inbox, message detail with reply and delete, and sent box, reached from the rows of the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class EtohMessageBoxTest extends MessageTestSupport {

	@Test
	public void inboxLoadsPagesMarksReadOpensDetailAndDeletesByType() throws Exception {
		// Eleven messages are one more than a page holds. The list first shows 10 rows, newest
		// first ("留言10" on top), and the "more" footer adds the eleventh ("留言0" at index 10).
		for (int i = 0; i < 11; i++) {
			colleagueMessage(WANG, "t2; ", "留言" + i);
		}
		FrameActivity frame = frame("liqiang", "lq123456");
		final EtohMsgActivity inbox = open(EtohMsgActivity.class, home(frame, 0));
		// For this user the first row of the messages tab opens the box of type 11. The detail and
		// outbox intents later carry the same type on.
		assertEquals(11, inbox.getIntent().getIntExtra(EtohMsgActivity.ETOH_MSG_TYPE, 0));
		final ListView list = rowsOf(inbox, 10);
		assertEquals("留言10", content(list, 0));
		View more = more(list);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		rowsOf(inbox, 11);
		assertEquals("留言0", content(list, 10));
		// Once all 11 rows are loaded, "more" fetches nothing and only shows a toast. A refresh
		// with nothing new does the same.
		more.performClick();
		toast("没有更多信息了");
		inbox.findViewById(R.id.btnRefresh).performClick();
		toast("暂无新信息");
		// A message posted after loading appears only after a refresh, and it goes on top, giving
		// 12 rows.
		colleagueMessage(WANG, "t2; ", "新留言");
		inbox.findViewById(R.id.btnRefresh).performClick();
		rowsOf(inbox, 12);
		assertEquals("新留言", content(list, 0));

		// a tap marks the message read, here and on the server, and opens its detail
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(11).equals(CacheUtils.getObjectFromCache("latest.msg.count" + LI));
			}
		});
		row(list, 0).performClick();
		Intent detail = shadowOf(inbox).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
		// MSGS_TYPE 1 marks a received message. The sent box passes 0, as the last test checks.
		assertEquals(1, detail.getIntExtra(MsgDetailActivity.MSGS_TYPE, 0));
		assertEquals(11, detail.getIntExtra(MsgDetailActivity.ETOH_MSG_TYPE, 0));
		assertEquals("新留言", ((HashMap<?, ?>) detail.getSerializableExtra(MsgDetailActivity.DATA)).get("realContent"));
		assertEquals(10, CacheUtils.getObjectFromCache("latest.msg.count" + LI));
		// The read flag reaches the server asynchronously, so the stored JSON is polled until its
		// receiver shows read true.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return box(LI, 11, true).contains("\"content\":\"新留言\",\"receivers\":[{\"read\":true}]");
			}
		});

		// a long press deletes after confirmation the message pressed, even if a refresh added one meanwhile
		longPress(row(list, 1));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		colleagueMessage(WANG, "t2; ", "又一条留言");
		inbox.findViewById(R.id.btnRefresh).performClick();
		rowsOf(inbox, 13);
		assertEquals("确定删除？", shadowOf(asked).getMessage().toString());
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the deletion work posted by the dialog before the rows are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, count(list));
		inBox(LI, 11, true, "留言10", false);

		// 11 has an outbox and a compose button
		inbox.findViewById(R.id.rightBtn).performClick();
		assertEquals(11, shadowOf(inbox).getNextStartedActivity().getIntExtra(EtohSentMsgActivity.ETOH_MSG_TYPE, 0));
		inbox.findViewById(R.id.btnEdit).performClick();
		assertEquals(SendColleagueMessageActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent()
				.getClassName());

		// a parent's contact-teacher inbox (13) hides "more" under 10 messages and composes through daily performance
		post("/message/sendDailyPerformance.htm", WANG, "receiverIdsStr", "r1; ", "content", "表现不错", "smsSign", "王老师",
				"isSaveTemplateStr", "false");
		// For this login, tab row 2 opens the type 13 box holding the one daily-performance
		// message. With fewer than 10 rows the footer is INVISIBLE, not GONE.
		frame = frame("zhangwei", "zw123456");
		EtohMsgActivity contact = open(EtohMsgActivity.class, home(frame, 2));
		ListView contactList = rowsOf(contact, 1);
		assertEquals(View.INVISIBLE, more(contactList).getVisibility());
		contact.findViewById(R.id.btnEdit).performClick();
		assertEquals(SendDailyPerformanceActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent()
				.getClassName());
		contact.findViewById(R.id.rightBtn).performClick();
		assertEquals(13, shadowOf(contact).getNextStartedActivity().getIntExtra(EtohSentMsgActivity.ETOH_MSG_TYPE, 0));
		// and an empty notice inbox (2) says so, with no outbox button
		final EtohMsgActivity notices = open(EtohMsgActivity.class, home(frame, 0));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return notices.findViewById(R.id.noMsgLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, notices.findViewById(R.id.rightBtn).getVisibility());
	}

	@Test
	public void detailRepliesToColleagueAndDailyPerformanceMessagesButNotWithEmptyText() throws Exception {
		// Both messages go to the receiver string "t1; ". The frame opened below finds one of them
		// at tab row 0 and the other at tab row 3.
		colleagueMessage(LI, "t1; ", "请把教案发我");
		post("/message/sendDailyPerformance.htm", ZHANG, "receiverIdsStr", "t1; ", "content", "孩子发烧请假", "smsSign", "",
				"isSaveTemplateStr", "false");
		FrameActivity frame = frame("wangfang", "wf123456");
		MsgDetailActivity a = detailOfFirst(open(EtohMsgActivity.class, home(frame, 0)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.replyLayout).getVisibility());
		assertEquals("请把教案发我", ((TextView) a.findViewById(R.id.content)).getText().toString());
		// An empty reply is refused with a toast only. Nothing is sent.
		a.findViewById(R.id.sendBtn).performClick();
		toast("请先输入回复的内容");
		((EditText) a.findViewById(R.id.replyEditText)).setText("已发送到邮箱");
		a.findViewById(R.id.sendBtn).performClick();
		shows(a, R.id.text, "发送成功");
		// The reply lands in the original sender's type 11 box with the title "re:".
		inBox(LI, 11, true, "已发送到邮箱", true);
		assertTrue(box(LI, 11, true).contains("\"title\":\"re:\""));

		MsgDetailActivity b = detailOfFirst(open(EtohMsgActivity.class, home(frame, 3)));
		((EditText) b.findViewById(R.id.replyEditText)).setText("好的，注意休息");
		// after a failed reply the successful one shows the success icon
		b.getLoginedUser().getWebsiteConfig().setEtohUrl("http://127.0.0.1:1");
		b.findViewById(R.id.sendBtn).performClick();
		shows(b, R.id.text, "连接服务器失败");
		b.getLoginedUser().getWebsiteConfig().setEtohUrl("http://127.0.0.1:18080");
		b.findViewById(R.id.sendBtn).performClick();
		shows(b, R.id.text, "发送成功");
		assertEquals(R.drawable.icon_success, shadowOf(b.findViewById(R.id.flag).getBackground()).getCreatedFromResId());
		inBox(ZHANG, 13, true, "好的，注意休息", true);
	}

	@Test
	public void sentBoxListsAndDeletesByLongPressOrFromTheDetail() throws Exception {
		// Two class notices go to class 11. The sent box lists them newest first, and the name
		// column joins the class's receivers with commas.
		for (String notice : new String[] { "通知一", "通知二" }) {
			post("/message/sendClassNotice.htm", WANG, "classIdsStr", "11; ", "content", notice, "smsSign", "",
					"isSaveTemplateStr", "false");
		}
		FrameActivity frame = frame("wangfang", "wf123456");
		EtohSentMsgActivity sent = open(EtohSentMsgActivity.class, home(frame, 1));
		ListView list = rowsOf(sent, 2);
		assertEquals("通知二", content(list, 0));
		assertEquals("张伟,张小明,刘洋", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		sent.findViewById(R.id.btnEdit).performClick();
		assertEquals(SendClassNoticeActivity.class.getName(), shadowOf(sent).getNextStartedActivity().getComponent()
				.getClassName());

		// Deleting from the sent box removes only the sender's copy on the server. The receiver's
		// type 2 box still holds the notice.
		longPress(row(list, 0));
		confirm("确定删除？");
		assertEquals(1, count(list));
		inBox(WANG, 2, false, "通知二", false);
		assertTrue(box(ZHANG, 2, true).contains("通知二"));

		// a pull-down puts a notice just sent on top
		post("/message/sendClassNotice.htm", WANG, "classIdsStr", "11; ", "content", "通知三", "smsSign", "",
				"isSaveTemplateStr", "false");
		// After the delete and one new notice, a pull-down refresh shows two rows again, with the
		// new notice on top.
		pullDown(list);
		rowsOf(sent, 2);
		assertEquals("通知三", content(list, 0));

		// Row 1 is now "通知一". It is deleted from the detail's right button, and returning to the
		// sent box reloads it down to one row.
		row(list, 1).performClick();
		request = shadowOf(sent).getNextStartedActivity();
		assertEquals(0, request.getIntExtra(MsgDetailActivity.MSGS_TYPE, 1));
		MsgDetailActivity detail = open(MsgDetailActivity.class, request);
		assertEquals(View.GONE, detail.findViewById(R.id.replyLayout).getVisibility());
		detail.findViewById(R.id.rightBtn).performClick();
		confirm("确定要删除？");
		back(sent, detail);
		assertEquals(1, count(list));
		inBox(WANG, 2, false, "通知一", false);
	}

	private void colleagueMessage(String from, String to, String content) {
		post("/message/sendColleagueMessage.htm", from, "receiverIdsStr", to, "content", content, "smsSign", "",
				"isSaveTemplateStr", "false");
	}

	/** Taps the row of the messages tab and returns what it starts. */
	private Intent home(FrameActivity frame, int position) {
		// tabBtn2 is the messages tab. The tapped row's intent is returned without being started,
		// so the caller chooses how to open it.
		frame.findViewById(R.id.tabBtn2).performClick();
		row((ListView) frame.findViewById(R.id.contentArea), position).performClick();
		return shadowOf(frame).getNextStartedActivity();
	}

	/** The box's list once it holds n rows. */
	private static ListView rowsOf(Activity box, final int n) throws Exception {
		// Waits for exactly n rows, not at least n. A list that holds more or fewer rows never
		// satisfies the wait.
		final ListView list = (ListView) box.findViewById(R.id.contentArea);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count(list) == n;
			}
		});
		return list;
	}

	private static String content(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.msgContent)).getText().toString();
	}

	private static MsgDetailActivity detailOfFirst(EtohMsgActivity inbox) throws Exception {
		// Requires the box to hold exactly one message before its row 0 is tapped.
		row(rowsOf(inbox, 1), 0).performClick();
		return open(MsgDetailActivity.class, shadowOf(inbox).getNextStartedActivity());
	}

	/** The "更多..." footer of a box's list. */
	private static View more(ListView list) {
		// Footers follow the headers and data rows in a HeaderViewListAdapter. With 1 header and
		// 10 rows, the first footer is at position 11.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		return a.getView(a.getHeadersCount() + count(list), null, list);
	}

	/** Pulls the list down past its header and lets go. */
	private static void pullDown(ListView list) {
		// Down at y 0, then a move and an up at y 5000. The move is far beyond any header height,
		// so the release always counts as a full pull.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 5000 }, { MotionEvent.ACTION_UP, 5000 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		}
	}

	/** A long press that is consumed, so no tap follows it. */
	private static void longPress(View row) {
		// onLongClick returning true means the press was consumed. Asserting it ensures no click
		// follows that would open the detail.
		assertTrue(shadowOf(row).getOnLongClickListener().onLongClick(row));
	}

	private static void confirm(String message) {
		// Checks that the latest dialog is the expected confirmation. After the positive click it
		// idles the main looper, so the work posted by the click has run when the helper returns.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
