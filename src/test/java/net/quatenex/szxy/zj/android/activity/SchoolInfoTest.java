/*
 * Tests the timetable and attendance screens opened from FrameActivity's home grid. Each test logs
 * in and calls open, which clicks the module's tile and builds the activity it starts. The tests
 * then poll until the loaded grids and lists have children before reading their text. Dates come
 * from the clock, with lastSchoolDay stepping back over weekends, so the expected values follow
 * the day the tests run.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Timetable and attendance, opened from the home grid of FrameActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfoTest extends AppTestSupport {

	@Test
	public void teacherAndParentSeeTheirOwnWeek() throws Exception {
		login("liqiang", "lq123456");
		ScheduleActivity week = open(ScheduleActivity.class, R.id.teaAppGridView, ModuleType.SCHEDULE);
		// cell = (section - 1) * 5 + weekday: Monday's first and second sections, Monday's fourth (not his)
		assertCell(week, 0, "数学", "一年级(2)班");
		assertCell(week, 5, "数学", "一年级(1)班");
		// Cell 15 is section 4 of Monday, which this teacher does not teach, so both lines are
		// empty.
		assertCell(week, 15, "", "");

		// A parent's modules sit in the parent grid, and the second line of a cell holds the
		// teacher.
		login("zhangwei", "zw123456");
		week = open(ScheduleActivity.class, R.id.parAppGridView, ModuleType.SCHEDULE);
		assertCell(week, 0, "语文", "王芳");
		assertCell(week, 5, "数学", "李强");
		// a second parent in the same run sees his children's week, not the first parent's
		login("zhoujie", "zj123456");
		week = open(ScheduleActivity.class, R.id.parAppGridView, ModuleType.SCHEDULE);
		assertCell(week, 0, "数学", "李强");
	}

	@Test
	public void classHeadSeesCountsPerPeriodAndFutureDateIsRefused() throws Exception {
		login("wangfang", "wf123456");
		final TeaAttendanceActivity screen = open(TeaAttendanceActivity.class, R.id.teaAppGridView,
				ModuleType.ATTENDANCE_STATISTICS);
		TextView dateInput = (TextView) screen.findViewById(R.id.dateInput);
		// This is today, or the Friday before when today falls on a weekend.
		Calendar day = lastSchoolDay();
		pickDate(screen, day);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), dateInput.getText().toString());
		Calendar future = Calendar.getInstance();
		// Two days ahead is always after today, so the date is refused.
		future.add(Calendar.DATE, 2);
		pickDate(screen, future);
		assertEquals("选择的日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
		// The refused date leaves the earlier pick in the field.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), dateInput.getText().toString());

		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The class view gets its click listener only after the classes have loaded, so
				// clicking earlier would do nothing.
				return screen.findViewById(R.id.classView).hasOnClickListeners();
			}
		});
		screen.findViewById(R.id.classView).performClick();
		ListView classes = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// This class head has exactly one class.
		assertEquals(1, classes.getAdapter().getCount());
		classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
		assertEquals("一年级(1)班", ((TextView) screen.findViewById(R.id.classInput)).getText().toString());

		// the stand-in's swipes of class 11 on the last school day: 张小明 on time, 刘小红 late, 陈小华 none
		final ListView periods = (ListView) screen.findViewById(R.id.attendanceTeaListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two period rows are expected, and the adapter must exist before any row is
				// counted.
				return periods.getAdapter() != null && periods.getChildCount() == 2;
			}
		});
		assertPeriod(periods.getChildAt(0), "上午入校", "迟到", "1", "1", "1");
		assertPeriod(periods.getChildAt(1), "下午离校", "早退", "0", "1", "2");
	}

	@Test
	public void parentSeesTheMonthDayByDay() throws Exception {
		login("zhangwei", "zw123456");
		ParAttendanceActivity screen = open(ParAttendanceActivity.class, R.id.parAppGridView, ModuleType.ATTENDANCE_SEARCH);
		final ListView days = (ListView) screen.findViewById(R.id.parAttendanceListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return days.getAdapter() != null;
			}
		});
		// one row a school day of this month, newest first
		int schoolDays = 0;
		Calendar today = Calendar.getInstance();
		// Counts weekdays from today back to the 1st. For example, if today is Wednesday the 3rd,
		// then Mon 1st through Wed 3rd give 3.
		for (Calendar c = (Calendar) today.clone(); c.get(Calendar.MONTH) == today.get(Calendar.MONTH); c.add(Calendar.DATE, -1)) {
			schoolDays += c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 0 : 1;
		}
		assertEquals(schoolDays, days.getAdapter().getCount());
		// When the month so far has only weekend days, no rows are expected and none are read.
		if (schoolDays > 0) {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return days.getChildCount() > 0;
				}
			});
			View first = days.getChildAt(0);
			assertEquals("张小明", text(first, R.id.stuNameText));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastSchoolDay().getTime()), text(first, R.id.recordDateText));
			android.view.ViewGroup swipes = (android.view.ViewGroup) first.findViewById(R.id.parAttendanceLayout);
			// Two swipes on that day, each with its time and status.
			assertEquals(2, swipes.getChildCount());
			assertEquals("07:32", text(swipes.getChildAt(0), R.id.timeText));
			assertEquals("正常", text(swipes.getChildAt(0), R.id.timeDesText));
			assertEquals("16:40", text(swipes.getChildAt(1), R.id.timeText));
		}
	}

	/** Opens FrameActivity as the logged-in user, clicks the grid tile of the module and opens what it starts. */
	private <T extends Activity> T open(Class<T> screen, int gridId, ModuleType module) throws Exception {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		final GridView grid = (GridView) frame.findViewById(gridId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
		// Only laid-out children are searched, which is why the wait above requires at least one
		// child.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).getTag() == module) {
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
				Intent started = shadowOf(frame).getNextStartedActivity();
				assertEquals(screen.getName(), started.getComponent().getClassName());
				return Robolectric.buildActivity(screen, started).setup().get();
			}
		}
		// fail throws, so the return below is never reached.
		fail(module + " is not in the grid");
		return null;
	}

	private void assertCell(ScheduleActivity week, int cell, final String subject, String second) throws Exception {
		final GridView grid = (GridView) week.findViewById(R.id.scheduleGridview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// With cell = (section - 1) * 5 + weekday, 40 cells means 8 sections of 5
				// weekdays.
				return grid.getChildCount() == 40;
			}
		});
		assertEquals(subject, text(grid.getChildAt(cell), R.id.gridTextview1));
		assertEquals(second, text(grid.getChildAt(cell), R.id.gridTextview2));
	}

	private void pickDate(TeaAttendanceActivity screen, Calendar day) {
		screen.findViewById(R.id.dateView).performClick();
		// Idling the main looper lets the date dialog opened by the click be shown before it is
		// fetched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling again runs the date-set handling, so the field or the refusal toast is in place
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void assertPeriod(View row, String name, String lateName, String late, String notSwiped, String normal) {
		assertEquals(name, text(row, R.id.timePeriodText));
		assertEquals(lateName, text(row, R.id.lateDesText));
		assertEquals(late, text(row, R.id.lateNumText));
		assertEquals("未刷卡", text(row, R.id.weiskDesText));
		assertEquals(notSwiped, text(row, R.id.weiskNumText));
		assertEquals(normal, text(row, R.id.normalNumText));
	}

	private static Calendar lastSchoolDay() {
		Calendar c = Calendar.getInstance();
		// A Saturday steps back once to Friday, and a Sunday steps back twice.
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			c.add(Calendar.DATE, -1);
		}
		return c;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
