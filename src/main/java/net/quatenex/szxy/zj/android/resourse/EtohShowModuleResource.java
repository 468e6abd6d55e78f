/*
 * Builds the lists of home-page modules shown to a logged-in teacher, parent or student. Each
 * entry pairs a drawable id, a fixed Chinese label from the constants below and a ModuleType, and
 * the list order is the display order. getTeaShow reads the teacher's role flags and the school's
 * swipe-card mode and hands off to one of the fixed-list builders; the other builders can also be
 * called directly. Every call returns a newly built ArrayList, so a caller may reorder or edit its
 * copy without changing later results.
 */
package net.quatenex.szxy.zj.android.resourse;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.EtohShowModule;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.enums.SchoolSwipeCardModeEnum;

/**
 *【首页】模块资源类
 * 
 */
public class EtohShowModuleResource {

	/**
	 * Display labels shared by several builders, so a label changed here changes on every list
	 * that uses it; ATTENDANCE_STATISTICS (teachers) and ATTENDANCE_SEARCH (parents) are different
	 * labels that share the app_kaoqin icon.
	 */
	private static final String COLLEAGUE_MESSAGE = "同事留言";
	private static final String DAIRLY_PERFORMANCE = "日常表现";
	private static final String SCHEDULE = "课程表";
	private static final String ATTENDANCE_STATISTICS = "考勤统计";
	private static final String SEND_HOMEWORK = "发作业";
	private static final String SEND_NOTICE = "发通知";
	private static final String SEND_SCORE = "发成绩";
	private static final String SEND_WEIXIN = "家校微信";
	private static final String SEND_TIBETAN_SMS = "藏语短信";
	
	private static final String CONTACT_TEACHER = "联系教师";
	private static final String ATTENDANCE_SEARCH = "考勤查询";
	private static final String APP_QKCP = "全科测评";
	
	/**
	 * 获取教师模块信息
	 * 
	 * @param User 当前缓存的登录用户
	 * @return
	 */
	public static List<EtohShowModule> getTeaShow(final LoginedUser User){
		// The branches are tested in order and the first match wins, so isNormalTeacher overrides
		// every other flag. A user who matches no branch, meaning not normal, admin, grade head,
		// class head or course teacher, keeps this empty list. A null User throws
		// NullPointerException on the first flag check.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		if (User.isNormalTeacher()) {//普通老师
			data = getNormalTeaShow();
		} else if ((User.isSchoolAdmin() || User.isGradeChargeTeacher()) 
				&& (!User.isClassChargeTeacher() && !User.isCourseChargeTeacher())) {//学校管理员或年级组长（不是班主任和任课老师）
			// Admin or grade head with neither teaching role: notice, colleague message and WeChat
			// only.
			data = getAdminGradeTeaShow(User);
		} else if (User.isClassChargeTeacher() && !User.isCourseChargeTeacher()) {//班主任
			// The class-head case has two layouts. When the school's swipe-card mode equals
			// CONTACT's value, the list gains the attendance-statistics module; otherwise the list
			// leaves it out.
			if (SchoolSwipeCardModeEnum.CONTACT.getValue() == User.getSchoolSwipeCardMode()) {//家校互联
				data = getContactClassTeaShow();
			} else {//刷卡考勤
				data = getNotContactClassTeaShow();
			}
		} else if (!User.isSchoolAdmin() && !User.isGradeChargeTeacher() && !User.isClassChargeTeacher() && User.isCourseChargeTeacher()) {//任课老师
			data = getCourseTeaShow();
		} else if ((User.isSchoolAdmin() || User.isGradeChargeTeacher()) 
				&& (!User.isClassChargeTeacher() && User.isCourseChargeTeacher())) {//学校管理员、年级组长和任课老师
			// Admin or grade head who also teaches a course but is not class head; the class-head
			// combinations are taken by the next branch whether or not the user is also admin or
			// grade head.
			data = getAdminGradeCourseTeaShow(User);
		} else if (User.isClassChargeTeacher() && User.isCourseChargeTeacher()) {//班主任和任课老师
			// The same CONTACT test as for a class head alone; only the contact layout adds
			// attendance statistics.
			if (SchoolSwipeCardModeEnum.CONTACT.getValue() == User.getSchoolSwipeCardMode()) {//家校互联
				data = getContactClassCourseTeaShow();
			}else {//刷卡考勤
				data = getNotContactClassCourseTeaShow();
			}
		}
		return data;
	}

	/**
	 * 普通老师并没有班主任也不是任课老师的情况
	 * 
	 * @return 模块信息
	 */
	public static List<EtohShowModule> getNormalTeaShow() {
		// Two modules: colleague message, then WeChat.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
	
	/**
	 * 学校级的管理老师（管理员和年级组长，且不为班主任和任课老师）（模块内容和排列顺序固定）
	 * 
	 * @param User 当前缓存的登录用户
	 * @return
	 */
	public static List<EtohShowModule> getAdminGradeTeaShow(final LoginedUser User) {
		// Three modules: notice, colleague message, WeChat; the User argument does not change the
		// list.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_notice, SEND_NOTICE, ModuleType.SEND_NOTICE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}

	/**
	 * 学校开通了家校互联，班主任（不是任课老师）
	 * （模块内容和排列顺序固定）
	 * 
	 * @return 模块信息
	 */
	public static List<EtohShowModule> getContactClassTeaShow() {
		// Seven modules; the same as the non-contact class-head list with attendance statistics
		// placed just before WeChat.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_operation, SEND_HOMEWORK, ModuleType.SEND_HOMEWORK));
		data.add(new EtohShowModule(R.drawable.app_notice, SEND_NOTICE, ModuleType.SEND_NOTICE));
		data.add(new EtohShowModule(R.drawable.app_rcbx, DAIRLY_PERFORMANCE, ModuleType.DAIRLY_PERFORMANCE));
		data.add(new EtohShowModule(R.drawable.app_score, SEND_SCORE, ModuleType.SEND_SCORE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_kaoqin, ATTENDANCE_STATISTICS, ModuleType.ATTENDANCE_STATISTICS));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}

	/**
	 * 学校没有开通家校互联，班主任（不是任课老师）
	 * （模块内容和排列顺序固定）
	 * 
	 * @return 模块信息
	 */
	public static List<EtohShowModule> getNotContactClassTeaShow() {
		// Six modules: homework, notice, performance, score, colleague message, WeChat; no
		// attendance statistics and no schedule.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_operation, SEND_HOMEWORK, ModuleType.SEND_HOMEWORK));
		data.add(new EtohShowModule(R.drawable.app_notice, SEND_NOTICE, ModuleType.SEND_NOTICE));
		data.add(new EtohShowModule(R.drawable.app_rcbx, DAIRLY_PERFORMANCE, ModuleType.DAIRLY_PERFORMANCE));
		data.add(new EtohShowModule(R.drawable.app_score, SEND_SCORE, ModuleType.SEND_SCORE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}

	/**
	 * 任课老师
	 * （模块内容和排列顺序固定）
	 * 
	 * @return 模块信息
	 */
	public static List<EtohShowModule> getCourseTeaShow() {
		// Six modules; unlike the class-head lists it has no notice module and adds the schedule
		// before WeChat.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_operation, SEND_HOMEWORK, ModuleType.SEND_HOMEWORK));
		data.add(new EtohShowModule(R.drawable.app_rcbx, DAIRLY_PERFORMANCE, ModuleType.DAIRLY_PERFORMANCE));
		data.add(new EtohShowModule(R.drawable.app_score, SEND_SCORE, ModuleType.SEND_SCORE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_class, SCHEDULE, ModuleType.SCHEDULE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
	
	/**
	 * 学校级的管理老师和任课老师（管理员和年级组长，但不为班主任）（模块内容和排列顺序固定）
	 * 
	 * @param User 当前缓存的登录用户
	 * @return
	 */
	public static List<EtohShowModule> getAdminGradeCourseTeaShow(final LoginedUser User) {
		// Seven modules, the same items and order as getNotContactClassCourseTeaShow; the User
		// argument does not change the list.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_operation, SEND_HOMEWORK, ModuleType.SEND_HOMEWORK));
		data.add(new EtohShowModule(R.drawable.app_notice, SEND_NOTICE, ModuleType.SEND_NOTICE));
		data.add(new EtohShowModule(R.drawable.app_rcbx, DAIRLY_PERFORMANCE, ModuleType.DAIRLY_PERFORMANCE));
		data.add(new EtohShowModule(R.drawable.app_score, SEND_SCORE, ModuleType.SEND_SCORE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_class, SCHEDULE, ModuleType.SCHEDULE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
	
	/**
	 * 学校开通了家校互联，班主任和任课老师（模块内容和排列顺序固定）
	 * 
	 * @return 模块信息
	 */
	public static List<EtohShowModule> getContactClassCourseTeaShow() {
		// Eight modules, the largest teacher list: every teacher module including schedule, then
		// attendance statistics, then WeChat.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_operation, SEND_HOMEWORK, ModuleType.SEND_HOMEWORK));
		data.add(new EtohShowModule(R.drawable.app_notice, SEND_NOTICE, ModuleType.SEND_NOTICE));
		data.add(new EtohShowModule(R.drawable.app_rcbx, DAIRLY_PERFORMANCE, ModuleType.DAIRLY_PERFORMANCE));
		data.add(new EtohShowModule(R.drawable.app_score, SEND_SCORE, ModuleType.SEND_SCORE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_class, SCHEDULE, ModuleType.SCHEDULE));
		data.add(new EtohShowModule(R.drawable.app_kaoqin, ATTENDANCE_STATISTICS, ModuleType.ATTENDANCE_STATISTICS));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
	
	/**
	 * 学校没有开通家校互联，班主任和任课老师 （模块内容和排列顺序固定）
	 * 
	 * @return 模块信息
	 */
	public static List<EtohShowModule> getNotContactClassCourseTeaShow() {
		// Seven modules: the contact list for a class head who also teaches, without attendance
		// statistics.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_operation, SEND_HOMEWORK, ModuleType.SEND_HOMEWORK));
		data.add(new EtohShowModule(R.drawable.app_notice, SEND_NOTICE, ModuleType.SEND_NOTICE));
		data.add(new EtohShowModule(R.drawable.app_rcbx, DAIRLY_PERFORMANCE, ModuleType.DAIRLY_PERFORMANCE));
		data.add(new EtohShowModule(R.drawable.app_score, SEND_SCORE, ModuleType.SEND_SCORE));
		data.add(new EtohShowModule(R.drawable.app_lemessage, COLLEAGUE_MESSAGE, ModuleType.COLLEAGUE_MESSAGE));
		data.add(new EtohShowModule(R.drawable.app_class, SCHEDULE, ModuleType.SCHEDULE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
	
	/**
	 * 获取家长模块信息（模块内容和排列顺序固定）
	 * 
	 * @param User 当前缓存的登录用户
	 * @return
	 */
	public static List<EtohShowModule> getParShow(final LoginedUser User) {
		// Four modules: contact teacher, schedule, attendance search, WeChat; the User argument
		// does not change the list.
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_msg, CONTACT_TEACHER, ModuleType.CONTACT_TEACHER));
		data.add(new EtohShowModule(R.drawable.app_class, SCHEDULE, ModuleType.SCHEDULE));
		data.add(new EtohShowModule(R.drawable.app_kaoqin, ATTENDANCE_SEARCH, ModuleType.ATTENDANCE_SEARCH));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
	
	/**
	 * Student list with two modules, schedule then WeChat; it takes no user, so every student sees
	 * the same list.
	 */
	public static List<EtohShowModule> getStuShow() {
		List<EtohShowModule> data = new ArrayList<EtohShowModule>();
		data.add(new EtohShowModule(R.drawable.app_class, SCHEDULE, ModuleType.SCHEDULE));
		data.add(new EtohShowModule(R.drawable.app_weixin, SEND_WEIXIN, ModuleType.SEND_WEIXIN));
		return data;
	}
}
