/*
 * Fixed string keys that name locally cached data sets: address books by role, latest messages and
 * their unread count, class notice, daily performance, homework, score and schedule data,
 * colleague and Tibetan-language messages, plus a marquee flag and an account-history key. Most
 * keys start with a role prefix such as teacher, parent or parstu.
 */
package net.quatenex.szxy.zj.android.common;

/**
 * Every value here is distinct. Most are dot-separated lowercase words, but LATESTMSG has no
 * separator and SHOW_MARQUEE uses an underscore. Some values are prefixes of others, such as
 * teacher.homework and teacher.homework.template.
 */
public class CacheIdConstants {
	/**
	 * 学生通讯录
	 */
	public static final String STUDENT_ADDRESSBOOK = "student.addressbook";
	/**
	 * 教师通讯录
	 */
	public static final String TEACHER_ADDRESSBOOK = "teacher.addressbook";
	/**
	 * 家长通讯录
	 */
	public static final String PARENT_ADDRESSBOOK = "parent.addressbook";
	/**
	 * 最新消息
	 */
	public static final String LATESTMSG = "latestmsg";
	/**
	 * 班级通知模板
	 */
	public static final String TEACHER_CLASSNOTICE_TEMPLATE = "teacher.classnotice.template";
	/**
	 * 班级通知班级
	 */
	public static final String TEACHER_CLASSNOTICE_CLASS = "teacher.classnotice.class";
	/**
	 * 班级通知年级
	 */
	public static final String TEACHER_CLASSNOTICE_GRADE = "teacher.classnotice.grade";
	/**
	 * 教师课表
	 */
	public static final String TEACHER_COURSE_SCHEDULE = "teacher.course.schedule";
	/**
	 * 家长端课程表
	 */
	public static final String PARENT_COURSE_SCHEDULE = "parent.course.schedule";
	/**
	 * 异动通知班级
	 */
	public static final String DAILYPERFORMANCE_CLASS = "dailyperformance.class";
	/**
	 * 教师端异动通知
	 */
	public static final String TEACHER_DAILYPERFORMANCE = "teacher.dailyperformance";
	/**
	 * 家长端异动通知
	 */
	public static final String PARENT_DAILYPERFORMANCE = "parent.dailyperformance";
	/**
	 * 学生端班级通知班级
	 */
	public static final String PARSTU_CLASS = "parstu.class";
	/**
	 * 保存藏文通信的Key
	 */
	public static final String TIBETAN_MESSAGE = "tibetan.message";

	/**
	 * 教师端同事消息
	 */
	public static final String TEACHER_COLLEAGURMESSAGE = "teacher.colleaguemessage";

	/**
	 * 教师端同事消息，接受者
	 */
	public static final String TEACHER_COLLEAGURMESSAGE_TEACHER = "teacher.colleaguemessage.teacher";

	/**
	 * 教师作业模板
	 */
	public static final String TEACHER_HOMEWORK_TEMPLATE = "teacher.homework.template";

	/**
	 * 教师作业
	 */
	public static final String TEACHER_HOMEWORK = "teacher.homework";
	/**
	 * 教师作业学科
	 */
	public static final String TEACHER_HOMEWORK_SUBJECT = "teacher.homework.subject";

	/**
	 * 维护profile通信新消息的帐号
	 */
	public static final String UNREAD_ETOHMSG_ACCOUNT = "unread.etohmsg.account";
	/**
	 * 是否禁止滚动，1禁止
	 */
	public static final String SHOW_MARQUEE = "show_marquee";

	/**
	 * profile中修改密码保存历史帐号的信息
	 */
	public static final String PROFILE_ACCOUNT_PREKEY = "profile.account";

	/**
	 * 成绩
	 */
	public static final String TEACHER_SCORE = "teacher.score";

	/**
	 * 成绩考试
	 */
	public static final String TEACHER_SCORE_EXAM = "teacher.score.exam";

	/**
	 * 成绩所有者所在班级
	 */
	public static final String TEACHER_LEAD_CLASS = "teacher.lead.class";

	/**
	 * Undocumented, unlike most keys here; its value follows the teacher.* pattern of the score
	 * and homework keys.
	 */
	public static final String TEACHER_SUBJECT = "teacher.subject";

	// 未读的最新消息数量的KEY
	public static final String LATEST_MSG_COUNT = "latest.msg.count";

}
