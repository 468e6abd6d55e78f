/*
 * Walks each send screen through its checks in order. Pressing send with a field missing must
 * raise that field's toast, and the next field is checked only once the earlier one is filled.
 * After a successful send the test waits for the success text and then uses inBox and box to see
 * that only the intended recipients received the text. Most screens open from a home tile of a
 * logged-in frame; the Tibetan SMS screen is built from a plain intent after login. Several parts
 * check what a freshly built screen restores from cache.
 */
package net.quatenex.szxy.zj.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.activity.FrameActivity;
import net.quatenex.szxy.zj.android.activity.MessageTestSupport;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Score;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The send screens, each reached from its home tile (the Tibetan one by its own intent), with its pickers and checks. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest extends MessageTestSupport {

	@Test
	public void homeworkNeedsSubjectClassAndContentThenReachesTheClass() throws Exception {
		SendHomeworkActivity a = open(SendHomeworkActivity.class, tile(frame("wangfang", "wf123456"), ModuleType.SEND_HOMEWORK));
		View send = a.findViewById(R.id.rightBtn);
		send.performClick();
		toast("请选择科目");
		// Clicking the class picker before a subject is chosen gives the subject toast instead of
		// opening, so choosing a class depends on the subject.
		a.findViewById(R.id.classSelect).performClick();
		toast("请选择科目");
		// pick chooses the given positions in the popup this view opens; position 0 here is the
		// first subject.
		pick(a.findViewById(R.id.subjectSelect), 0);
		assertEquals("语文", text(a, R.id.subjectInput));
		send.performClick();
		toast("请选择班级");
		pick(a.findViewById(R.id.classSelect), 0);
		send.performClick();
		toast("请填写发送内容");
		content(a, "预习第三课");
		send.performClick();
		shows(a, R.id.text, "发送成功");
		inBox(ZHANG, 3, true, "预习第三课", true);
		inBox(WANG, 3, false, "预习第三课", true);
	}

	@Test
	public void classNoticeGoesToTheChosenClassesOrToTheClassesOfTheChosenGrades() throws Exception {
		SendClassNoticeActivity a = open(SendClassNoticeActivity.class, tile(frame("wangfang", "wf123456"), ModuleType.SEND_NOTICE));
		View send = a.findViewById(R.id.rightBtn);
		send.performClick();
		toast("请选择班级");
		pick(a.findViewById(R.id.classSelect), 0);
		// Each chosen class is followed by a semicolon and a space, so even one class carries a
		// trailing separator.
		assertEquals("一年级(1)班; ", text(a, R.id.classInput));
		send.performClick();
		toast("请输入内容");
		content(a, "周五开家长会");
		send.performClick();
		shows(a, R.id.text, "发送成功");
		inBox(ZHANG, 2, true, "周五开家长会", true);
		inBox(ZHOU, 2, true, "周五开家长会", false);

		// a school admin who heads no class picks grades; every class of the grade is sent to
		SendClassNoticeActivity b = open(SendClassNoticeActivity.class, tile(frame("zhaojianguo", "zjg12345"), ModuleType.SEND_NOTICE));
		pick(b.findViewById(R.id.classSelect), 0);
		assertEquals("一年级; ", text(b, R.id.classInput));
		content(b, "一年级春游");
		b.findViewById(R.id.rightBtn).performClick();
		shows(b, R.id.text, "发送成功");
		inBox(ZHOU, 2, true, "一年级春游", true);
		inBox(ZHANG, 2, true, "一年级春游", true);
	}

	@Test
	public void scoreNeedsExamClassAndSubjectsForExamsAndQuizzes() throws Exception {
		SendScoreActivity a = open(SendScoreActivity.class, tile(frame("wangfang", "wf123456"), ModuleType.SEND_SCORE));
		View send = a.findViewById(R.id.rightBtn);
		send.performClick();
		toast("请选择考试名称");
		pick(a.findViewById(R.id.examNameSelect), 0);
		assertEquals("期中考试", text(a, R.id.examNameInput));
		send.performClick();
		toast("请选择班级");
		pick(a.findViewById(R.id.classSelect), 0);
		send.performClick();
		toast("请选择发送科目");
		// Two subjects are picked in one popup, at positions 0 and 1, and are listed in that
		// order.
		pick(a.findViewById(R.id.subjectSelect), 0, 1);
		assertEquals("语文; 数学; ", text(a, R.id.subjectInput));
		send.performClick();
		shows(a, R.id.text, "发送成功");
		// The score message carries each sent subject as name:score; a subject that was not picked
		// must not appear.
		inBox(ZHANG, 5, true, "语文:92", true);
		assertFalse(box(ZHANG, 5, true).contains("英语"));

		// a course teacher sends a quiz: one class, one subject
		SendScoreActivity b = open(SendScoreActivity.class, tile(frame("liqiang", "lq123456"), ModuleType.SEND_SCORE));
		pick(b.findViewById(R.id.examNameSelect), 0);
		pick(b.findViewById(R.id.classSelect), 0);
		pick(b.findViewById(R.id.subjectSelect), 0);
		// The same subject is picked twice, yet the Score cached under teacher.score plus the user
		// constant keeps its id only once.
		pick(b.findViewById(R.id.subjectSelect), 0);
		b.findViewById(R.id.rightBtn).performClick();
		shows(b, R.id.text, "发送成功");
		inBox(ZHANG, 5, true, "数学第一单元测验 数学:96", true);
		// picked again, the subject still goes out once
		assertEquals(Arrays.asList("2"), ((Score) CacheUtils.getObjectFromCache("teacher.score" + LI)).getSelectedSubjectIdsList());
	}

	@Test
	public void dailyPerformanceGoesToTheChosenParentAndContactTeacherToTheChosenTeacher() throws Exception {
		SendDailyPerformanceActivity a = open(SendDailyPerformanceActivity.class,
				tile(frame("wangfang", "wf123456"), ModuleType.DAIRLY_PERFORMANCE));
		// One activity serves two tiles; the title and the visibility of the signature row depend
		// on which tile opened it.
		assertEquals("发日常表现", text(a, R.id.title));
		View send = a.findViewById(R.id.rightBtn);
		send.performClick();
		toast("请选择收件人");
		SelectReceiverActivity p = picker(a, R.id.receiverSelect, SelectReceiverActivity.class);
		tick((ListView) p.findViewById(R.id.addressListView), 0);
		p.findViewById(R.id.confirmBtn).performClick();
		back(a, p);
		assertEquals("张伟", text(a, R.id.receiverInput));
		send.performClick();
		toast("请输入内容");
		content(a, "今天认真听讲");
		send.performClick();
		shows(a, R.id.text, "发送成功");
		inBox(ZHANG, 13, true, "今天认真听讲", true);

		SendDailyPerformanceActivity b = open(SendDailyPerformanceActivity.class,
				tile(frame("zhangwei", "zw123456"), ModuleType.CONTACT_TEACHER));
		assertEquals("联系教师", text(b, R.id.title));
		// When opened as contact teacher, the signature row is hidden.
		assertEquals(View.GONE, b.findViewById(R.id.signView).getVisibility());
		SelectReceiverActivity q = picker(b, R.id.receiverSelect, SelectReceiverActivity.class);
		tick((ListView) q.findViewById(R.id.addressListView), 0);
		q.findViewById(R.id.confirmBtn).performClick();
		back(b, q);
		assertEquals("王芳", text(b, R.id.receiverInput));
		content(b, "孩子这周请假两天");
		b.findViewById(R.id.rightBtn).performClick();
		shows(b, R.id.text, "发送成功");
		inBox(WANG, 12, true, "孩子这周请假两天", true);
	}

	@Test
	public void colleagueMessageGoesToTheChosenColleague() throws Exception {
		SendColleagueMessageActivity a = open(SendColleagueMessageActivity.class,
				tile(frame("wangfang", "wf123456"), ModuleType.COLLEAGUE_MESSAGE));
		View send = a.findViewById(R.id.rightBtn);
		send.performClick();
		toast("请选择收件人");
		SelectColleagueActivity p = picker(a, R.id.receiverSelect, SelectColleagueActivity.class);
		tick((ListView) p.findViewById(R.id.addressListView), 0);
		p.findViewById(R.id.confirmBtn).performClick();
		back(a, p);
		assertEquals("孙丽", text(a, R.id.receiverInput));
		send.performClick();
		toast("请输入内容");
		content(a, "下午教研活动改到三点");
		send.performClick();
		shows(a, R.id.text, "发送成功");
		inBox(SUN, 11, true, "下午教研活动改到三点", true);
		inBox(WANG, 11, false, "下午教研活动改到三点", true);
	}

	@Test
	public void tibetanSmsGoesByClassByPersonOrByGrade() throws Exception {
		// This screen is built directly from an intent after login rather than from a home tile.
		login("wangfang", "wf123456");
		SendTibetanSmsActivity a = Robolectric.buildActivity(SendTibetanSmsActivity.class,
				new Intent(app, SendTibetanSmsActivity.class)).setup().get();
		View send = a.findViewById(R.id.rightBtn);
		// Sending by class is the default type, so the first missing field is the class.
		assertEquals("班级发送", text(a, R.id.typeInput));
		send.performClick();
		toast("请选择班级");
		pick(a.findViewById(R.id.classSelect), 0);
		send.performClick();
		toast("请输入内容");
		content(a, "明天放假");
		((EditText) a.findViewById(R.id.signInput)).setText("王老师");
		send.performClick();
		shows(a, R.id.text, "发送成功");
		inBox(ZHANG, 2, true, "明天放假", true);
		// the next visit offers the signature sent last
		assertEquals("王老师", text(Robolectric.buildActivity(SendTibetanSmsActivity.class,
				new Intent(app, SendTibetanSmsActivity.class)).setup().get(), R.id.signInput));

		// Type position 1 reveals the receiver row so the message goes to chosen persons.
		pick(a.findViewById(R.id.typeSelect), 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.receiverView).getVisibility());
		send.performClick();
		toast("请选择收件人");
		SelectReceiverActivity p = picker(a, R.id.receiverSelect, SelectReceiverActivity.class);
		// The second row is ticked, so only that person receives the message and the class as a
		// whole does not.
		tick((ListView) p.findViewById(R.id.addressListView), 1);
		p.findViewById(R.id.confirmBtn).performClick();
		back(a, p);
		assertEquals("刘洋", text(a, R.id.receiverInput));
		content(a, "请到校领取教材");
		send.performClick();
		inBox(LIU, 2, true, "请到校领取教材", true);
		assertFalse(box(ZHANG, 2, true).contains("请到校领取教材"));
		// back in class mode the popup ticks only what is selected
		pick(a.findViewById(R.id.typeSelect), 0);
		pick(a.findViewById(R.id.classSelect), 0);
		assertEquals("一年级(1)班; ", text(a, R.id.classInput));

		// a school admin who heads no class sends by grade only
		login("zhaojianguo", "zjg12345");
		SendTibetanSmsActivity b = Robolectric.buildActivity(SendTibetanSmsActivity.class,
				new Intent(app, SendTibetanSmsActivity.class)).setup().get();
		// Without class headship the type chooser is hidden and only grade sending is offered, so
		// the first check asks for a grade.
		assertEquals(View.GONE, b.findViewById(R.id.typeSelect).getVisibility());
		b.findViewById(R.id.rightBtn).performClick();
		toast("请选择年级");
		pick(b.findViewById(R.id.gradeSelect), 1);
		content(b, "二年级明天体检");
		b.findViewById(R.id.rightBtn).performClick();
		shows(b, R.id.text, "发送成功");
		inBox(ZHOU, 2, true, "二年级明天体检", true);
		// the restored form sends to the grade again
		SendTibetanSmsActivity c = Robolectric.buildActivity(SendTibetanSmsActivity.class,
				new Intent(app, SendTibetanSmsActivity.class)).setup().get();
		// The restored grade list ends in a bare semicolon with no space, unlike the class list.
		assertEquals("二年级;", text(c, R.id.gradeInput));
		content(c, "体检改到后天");
		c.findViewById(R.id.rightBtn).performClick();
		inBox(ZHOU, 2, true, "体检改到后天", true);
		// with both roles, a class send after the restored grade form reaches only the class
		LoginedUser both = login("zhaojianguo", "zjg12345");
		// The user that login returns is given class headship and set as the current user, so this
		// screen sees both roles.
		both.setClassChargeTeacher(true);
		BaseActivity.setLoginedUser(both);
		SendTibetanSmsActivity d = Robolectric.buildActivity(SendTibetanSmsActivity.class,
				new Intent(app, SendTibetanSmsActivity.class)).setup().get();
		pick(d.findViewById(R.id.typeSelect), 1);
		// This class send must not also go to the grade restored from the earlier grade form.
		pick(d.findViewById(R.id.classSelect), 0);
		content(d, "一班明天大扫除");
		d.findViewById(R.id.rightBtn).performClick();
		inBox(ZHANG, 2, true, "一班明天大扫除", true);
		assertFalse(box(ZHOU, 2, true).contains("一班明天大扫除"));
		// grades picked before a personal send are dropped, so the grade send goes only to the grade picked after
		CacheUtils.clearAll();
		SendTibetanSmsActivity e = Robolectric.buildActivity(SendTibetanSmsActivity.class,
				new Intent(app, SendTibetanSmsActivity.class)).setup().get();
		pick(e.findViewById(R.id.gradeSelect), 0);
		// Passing through type 2 and back to type 0 must empty the grade input.
		pick(e.findViewById(R.id.typeSelect), 2);
		pick(e.findViewById(R.id.typeSelect), 0);
		assertEquals("", text(e, R.id.gradeInput));
		pick(e.findViewById(R.id.gradeSelect), 1);
		content(e, "二年级下午开会");
		e.findViewById(R.id.rightBtn).performClick();
		inBox(ZHOU, 2, true, "二年级下午开会", true);
		assertFalse(box(ZHANG, 2, true).contains("二年级下午开会"));
	}

	/**
	 * Reads the text of any TextView as a String; it serves both inputs and labels.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void content(Activity a, String text) {
		((EditText) a.findViewById(R.id.contentInput)).setText(text);
	}
}
