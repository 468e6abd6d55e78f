/*
 * Checks the three pickers that a send screen opens for a result: templates, parent receivers and
 * colleagues. Each test logs in through frame and opens a send screen from its home tile. It then
 * opens the picker with picker, returns with back, and reads what the send screen shows. The
 * receiver and colleague tests also send a message and look in inboxes to see who received it.
 * Reopening a picker after confirming checks that earlier ticks come back and can be undone.
 */
package net.quatenex.szxy.zj.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.FrameActivity;
import net.quatenex.szxy.zj.android.activity.MessageTestSupport;
import net.quatenex.szxy.zj.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The template, receiver and colleague pickers, opened from the send screens; what is picked comes back to them. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends MessageTestSupport {

	@Test
	public void eachSenderTakesTheTemplateChosenAlsoFromAFilteredList() throws Exception {
		FrameActivity frame = frame("wangfang", "wf123456");
		// Each row holds the home tile, the send screen class, the id of its template button, the
		// type extra the picker must receive, a filter keyword (empty skips the filter step) and
		// the text expected in the content box afterwards.
		Object[][] cases = {
				{ ModuleType.SEND_HOMEWORK, SendHomeworkActivity.class, R.id.homeworkTemplateSelect, 1, "", "完成练习册第10页。" },
				{ ModuleType.SEND_NOTICE, SendClassNoticeActivity.class, R.id.noticeTemplateSelect, 3, "", "明天下午三点召开家长会，请准时参加。" },
				{ ModuleType.DAIRLY_PERFORMANCE, SendDailyPerformanceActivity.class, R.id.homeworkTemplateSelect, 2, "作业",
						"今天作业没有按时完成，请家长督促。" },
				{ ModuleType.COLLEAGUE_MESSAGE, SendColleagueMessageActivity.class, R.id.messageTemplateSelect, 4, "",
						"今天上课表现很好，继续加油！" } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity sender = open((Class<Activity>) c[1], tile(frame, (ModuleType) c[0]));
			SelectTemplateActivity t = picker(sender, (Integer) c[2], SelectTemplateActivity.class);
			// request holds the intent that started the picker; each sender asks for its own
			// template type, from 1 to 4.
			assertEquals(c[3], request.getIntExtra("type", 0));
			final ListView list = (ListView) t.findViewById(R.id.templateListView);
			// Templates arrive asynchronously, so the clicks below wait until the adapter holds at
			// least one row.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null && list.getAdapter().getCount() > 0;
				}
			});
			// Only the daily-performance row filters. A keyword that matches nothing shows the
			// no-result view, and then the real keyword narrows the list to exactly one template.
			if (((String) c[4]).length() > 0) {
				((TextView) t.findViewById(R.id.keyWord)).setText("没有这句");
				assertEquals(View.VISIBLE, t.findViewById(R.id.noResult).getVisibility());
				((TextView) t.findViewById(R.id.keyWord)).setText((String) c[4]);
				assertEquals(1, list.getAdapter().getCount());
			}
			// A first click on a row leaves the picker open; the second click on the same row is
			// the one that hands the template back before back returns to the sender.
			list.performItemClick(null, 0, 0);
			assertFalse(t.isFinishing());
			list.performItemClick(null, 0, 0);
			back(sender, t);
			// The chosen template text must fill the content box exactly, with nothing added.
			assertEquals(c[5], ((EditText) sender.findViewById(R.id.contentInput)).getText().toString());
		}
	}

	@Test
	public void receiversPickedAcrossClassesAndBySearchComeBackAndCanBeChangedLater() throws Exception {
		SendDailyPerformanceActivity a = open(SendDailyPerformanceActivity.class,
				tile(frame("liqiang", "lq123456"), ModuleType.DAIRLY_PERFORMANCE));
		SelectReceiverActivity p = picker(a, R.id.receiverSelect, SelectReceiverActivity.class);
		ListView list = (ListView) p.findViewById(R.id.addressListView);
		tick(list);
		ViewGroup tabs = (ViewGroup) p.findViewById(R.id.txlTabs);
		// The tabs switch between the teacher's class listings. A tick made on one tab has to
		// survive switching to another, as the count of two further down shows.
		assertEquals(3, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		assertEquals("周杰", name(list, 0));
		tick(list, 0);
		tabs.getChildAt(0).performClick();
		((TextView) p.findViewById(R.id.keyWord)).setText("刘");
		assertEquals(1, count(list));
		tick(list, 0);
		assertEquals("已选2人", ((TextView) p.findViewById(R.id.selectedNumText2)).getText().toString());
		p.findViewById(R.id.confirmBtn).performClick();
		back(a, p);
		// Two picks show on the send screen as one name followed by 等, not as a full list.
		assertEquals("周杰等", ((TextView) a.findViewById(R.id.receiverInput)).getText().toString());

		// opened again, the picker shows who was picked; unticking one leaves the other
		SelectReceiverActivity q = picker(a, R.id.receiverSelect, SelectReceiverActivity.class);
		list = (ListView) q.findViewById(R.id.addressListView);
		// On reopening, earlier picks come back ticked; here the second row of the first tab.
		assertEquals("刘洋", name(list, 1));
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.selectCheckBox)).isChecked());
		tick(list, 1);
		q.findViewById(R.id.confirmBtn).performClick();
		back(a, q);
		// Unticking one of the two picks leaves a single name with no trailing 等.
		assertEquals("周杰", ((TextView) a.findViewById(R.id.receiverInput)).getText().toString());
		((EditText) a.findViewById(R.id.contentInput)).setText("数学作业完成得很好");
		a.findViewById(R.id.rightBtn).performClick();
		// Only the remaining receiver gets the message; the box of the receiver who was unticked
		// must not contain it.
		inBox(ZHOU, 13, true, "数学作业完成得很好", true);
		assertFalse(box(LIU, 13, true).contains("数学作业完成得很好"));

		// a teacher with no classes can type a search and clear it
		login("sunli", "sl123456");
		// Opened with a bare intent and no send screen behind it. Typing a search and then
		// clearing it, with an empty list, must end with the no-result view hidden.
		SelectReceiverActivity none = open(SelectReceiverActivity.class, new Intent(app, SelectReceiverActivity.class));
		((TextView) none.findViewById(R.id.keyWord)).setText("刘");
		((TextView) none.findViewById(R.id.keyWord)).setText("");
		assertEquals(View.GONE, none.findViewById(R.id.noResult).getVisibility());
	}

	@Test
	public void colleaguesPickedPerGroupOrAllOfAGroupComeBackAndCanBeChangedLater() throws Exception {
		SendColleagueMessageActivity a = open(SendColleagueMessageActivity.class,
				tile(frame("wangfang", "wf123456"), ModuleType.COLLEAGUE_MESSAGE));
		SelectColleagueActivity p = picker(a, R.id.receiverSelect, SelectColleagueActivity.class);
		ListView list = (ListView) p.findViewById(R.id.addressListView);
		tick(list);
		ViewGroup tabs = (ViewGroup) p.findViewById(R.id.txlTabs);
		tabs.getChildAt(1).performClick();
		// Select-all on the second tab ticks that whole group and counts toward the same total as
		// single ticks.
		p.findViewById(R.id.selectAllCheckBox).performClick();
		tabs.getChildAt(2).performClick();
		assertEquals("赵建国", name(list, 0));
		tick(list, 0);
		assertEquals("已选2人", ((TextView) p.findViewById(R.id.selectedNumText)).getText().toString());
		p.findViewById(R.id.confirmBtn).performClick();
		back(a, p);
		assertTrue(((TextView) a.findViewById(R.id.receiverInput)).getText().toString().endsWith("等"));

		SelectColleagueActivity q = picker(a, R.id.receiverSelect, SelectColleagueActivity.class);
		list = (ListView) q.findViewById(R.id.addressListView);
		tabs = (ViewGroup) q.findViewById(R.id.txlTabs);
		tabs.getChildAt(1).performClick();
		// Reopened, the group that was picked as a whole still shows select-all ticked.
		assertTrue(((CheckBox) q.findViewById(R.id.selectAllCheckBox)).isChecked());
		tabs.getChildAt(2).performClick();
		// Unticking the colleague on the third tab leaves only the whole group, which the send
		// screen shows as a single name.
		tick(list, 0);
		q.findViewById(R.id.confirmBtn).performClick();
		back(a, q);
		assertEquals("李强", ((TextView) a.findViewById(R.id.receiverInput)).getText().toString());
		((EditText) a.findViewById(R.id.contentInput)).setText("数学组明天听课");
		a.findViewById(R.id.rightBtn).performClick();
		inBox(LI, 11, true, "数学组明天听课", true);
		// The unticked colleague is left out of the send.
		assertFalse(box(ZHAO, 11, true).contains("数学组明天听课"));
	}

	/**
	 * Reads the name cell of the row view that row returns for that adapter position.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.nameText)).getText().toString();
	}
}
