/*
 * Relative endpoint paths on the server, one constant per request, grouped by path prefix such as
 * user, message, address, clazz, schedule, pay and api. Callers append a path to a base URL taken
 * from the user's site configuration, as UpdateUserWatchTask does with XZ_UPDATEUSERWATCH, so each
 * relative path begins with a slash and ends in .htm. Two constants break that pattern:
 * THIRD_KAIXINXB_URL is an absolute URL ending in "watchid=", so appending a watch id completes
 * it, and URL_NOTIFY_REMOTE_TO_ADD_USER_NUM already carries a query string after .htm.
 */
package net.quatenex.szxy.zj.android.common;

/**
 * Abstract and holding only static fields, so it acts as a namespace and cannot be instantiated
 * directly. A new entry should start with a slash and, to match the rest, end in .htm. Callers
 * concatenate it straight onto a base URL with no separator, so a path without the leading slash
 * would run into the end of the base URL.
 */
public abstract class UrlConstants {

	/**
	 * 查询用户所有信息
	 */
	public static final String URL_GET_USER_BY_USERID = "/user/getAccountByUserId.htm";
	/**
	 * Shares the /user/ prefix with the account lookups beside it. No two constants in this class
	 * hold the same path, and API_CHECKLOGIN and API_CHECKLOGINVERIFY differ only by the Verify
	 * suffix, so a caller must pick the exact constant rather than match on part of a path.
	 */
	public static final String URL_GET_USER_PASSWORD = "/user/getPasswordByAccountId.htm";
	/**
	 * 获取校讯通系统数据配置
	 */
	public static final String URL_GET_SYSTEM_COMFIG = "/system/getSystemConfig.htm";

	/**
	 * 获取所有班级、老师
	 */
	public static final String URL_GET_PAR_STU_INFO = "/user/getParStuClassTeaInfo.htm";
	/**
	 * 查询老师普通班团体、辅导班团体、行政团体
	 */
	public static final String URL_GET_GROUP_AND_COURSE_INFO = "/user/getTeaGroupAndCourseInfo.htm";

	/**
	 * 获取文章列表接口
	 */
	public static final String URL_GET_COLUMN_LIST = "/column/getColumnList.htm";

	/**
	 * 获取文章详情接口
	 */
	public static final String URL_GET_COLUMN_DETAIL = "/column/getColumnDetail.htm";

	/**
	 * 老师课程表
	 */
	public static final String URL_GET_TEA_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm";

	/**
	 * 家长课程表
	 */
	public static final String URL_GET_PARSTU_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm";

	/**
	 * 通过accountId查询子女&老师
	 */
	public static final String URL_QUERY_SAME_ACCOUNT_USERNAME_BY_ACCOUNTID = "/user/querySameAccountsByAccountId.htm";
	/**
	 * 通知服务器端“使用人数+1”
	 */
	public static final String URL_NOTIFY_REMOTE_TO_ADD_USER_NUM = "/android/addAndroidUserNum.htm?key=YOUR_API_KEY";

	/**
	 * 发送短信接口
	 */
	public static final String URL_SEND_SMS_BY_PHONE = "/sms/sendSmsByPhone.htm";

	/**
	 * 上传头像
	 */
	public static final String USER_UPLOADHEADICON = "/user/uploadHeadIcon.htm";

	/**
	 * 老师通过陪读获取所带班级信息，用于通话
	 */
	public static final String SX_SXCLICKDIAL = "/sx/sxClickDial.htm";

	/**
	 * 手机登录校验接口
	 */
	public static final String API_CHECKLOGIN = "/api/checkLogin.htm";
	/**
	 * 手机登录校验接口
	 */
	public static final String API_CHECKLOGINVERIFY = "/api/checkLoginVerify.htm";
	/**
	 * 发送校验码
	 */
	public static final String API_SENDVERIFYCODE = "/api/sendVerifyCode.htm";

	/**
	 * 绑定手机号
	 */
	public static final String API_MODIFYPHONEBYCODE = "/api/modifyPhoneByVerifyCode.htm";

	/**
	 * 修改密码
	 */
	public static final String API_MODIFYPASSWORD = "/api/modifyPasswordByVerifyCode.htm";

	/**
	 * 根据accountId批量查询帐号
	 */
	public static final String API_QUERYACCOUNTSBYACCOUNTIDS = "/api/queryAccountsByAccountIds.htm";

	/**
	 * 获得陪读zxzx的URL
	 */
	public static final String SHANXI_GETBBZXACCESSINFO = "/shanxi/getBBzxAccessInfo.htm";

	/**
	 * 移动端获取当前用户可以关联的 家长信息、 同事信息、家长-学生信息
	 */
	public static final String ANDROID_CONTACTTEACHERLISTV2 = "/android/contactTeacherListV2.htm";

	/**
	 * 班级通知获取班级列表
	 */
	public static final String CLASSNOTICE_GETCLASSLIST = "/message/getClassList2.htm";
	/**
	 * 班级通知获取年级列表
	 */
	public static final String CLASSNOTICE_GETGRADELIST = "/message/getGradeList2.htm";
	/**
	 * 获取个人模板列表合并-通知
	 */
	public static final String CLASSNOTICE_GETPERSONALTEMPLATELIST = "/message/getPersonalNoticeTemplateList.htm";
	/**
	 * 发送班级通知
	 */
	public static final String CLASSNOTICE_SENDCLASSNOTICE = "/message/sendClassNotice.htm";
	/**
	 * 获取全局消息
	 */
	public static final String MESSAGE_GETLATESTMSG = "/message/getLatestMessage.htm";

	/**
	 *获取老师代课班级列表和科目
	 */
	public static final String DAILYPERFORMANCE_GETRCOURSETEACHERLIST = "/message/getCourseTeacherList.htm";
	/**
	 * 获取异动通知接收人列表
	 */
	public static final String DAILYPERFORMANCE_GETRECEIVERLIST = "/message/getReceiverList2.htm";
	/**
	 * 发送异动通知
	 */
	public static final String DAILYPERFORMANCE_SENDDAILYPERFORMANCE = "/message/sendDailyPerformance.htm";

	/**
	 * 获取个人模板列表合并-异动
	 */
	public static final String DAILYPERFORMANCE_GETPERSONALTEMPLATELIST = "/message/getPersonalDailyPerfomanceTemplatesList.htm";

	/**
	 * 回复异动信息
	 */
	public static final String DAILYPERFORMANCE_REPLYDAILYPERFORMANCE = "/message/replyDailyPerformance.htm";

	/**
	 * 获取老师所带班级学科作业
	 */
	public static final String HOMEWORK_GETSUBJECTANDCLASSLIST = "/message/getSubjectClassList2.htm";
	/**
	 * 获取个人模板列表合并-班级作业
	 */
	public static final String HOMEWORK_GETPERSONALTEMPLATELIST = "/message/getPersonalHomeworkTemplatesList.htm";
	/**
	 * 发送班级作业
	 */
	public static final String HOMEWORK_SENDHOMEWORK = "/message/sendHomework.htm";

	/**
	 * defined : 获取同事列表
	 */
	public static final String COLLEAGUEMESSAGE_GETCOLLEAGUELIST = "/message/getColleagueList.htm";
	/**
	 * defined : 发送同事消息
	 */
	public static final String COLLEAGUEMESSAGE_SENDCOLLEAGUEMESSAGE = "/message/sendColleagueMessage.htm";
	/**
	 * defined : 回复同事消息
	 */
	public static final String COLLEAGUEMESSAGE_REPLYCOLLEAGUEMESSAGE = "/message/replyColleagueMessage.htm";

	/**
	 * 获取家长的接收列表
	 */
	public static final String GET_TIBETAN_RECEIVER = "/message/getTibetanReceiverList.htm";
	/**
	 * 获取年级列表
	 */
	public static final String GET_TIBETAN_GRADELIST = "/message/getTibetanGradeList.htm";
	/**
	 * 获取班级列表
	 */
	public static final String GET_TIBETAN_CLASSLIST = "/message/getTibetanClassList.htm";

	/**
	 * 发送藏文消息
	 */
	public static final String SEND_TIBETAN_MESSAGE = "/message/sendTibetanMessage.htm";

	/**
	 * 老师获取老师成绩课程及类型
	 */
	public static final String SCORE_GETEXAMNAMECLASSSUBJECTLIST = "/message/getExamNameClassSubjectList2.htm";

	/**
	 * 老师发布成绩
	 */
	public static final String SCORE_SENDSCORE = "/message/sendScore.htm";

	/**
	 * 家长读取我的成绩信息
	 */
	public static final String EXAMSCORE_GETPARSTULASTEXAMSCORE = "/examScore/getParStuLastExamScore.htm";

	/**
	 * 家长查询子女行程
	 */
	public static final String SCHEDULE_GETPARSTUCURRENTSCHEDULE = "/schedule/getParStuCurrentSchedule.htm";
	/**
	 * 家长查询子女当天行程记录
	 */
	public static final String SCHEDULE_GETPARSTUCURRENTDAYSCHEDULERECORD = "/schedule/getParStuCurrentDayScheduleRecord.htm";
	/**
	 * 家长查询子女行程月报
	 */
	public static final String SCHEDULE_GETPARSTUCURRENTMONTHSCHEDULE = "/schedule/getParStuCurrentMonthSchedule.htm";

	/**
	 * 生成订单
	 */
	public static final String PAY_CREATEORDER = "/pay/createOrder.htm";
	/**
	 * 校验签名
	 */
	public static final String PAY_CHECKSIGN = "/pay/checkSign.htm";

	/**
	 * 学生此时此刻上什么课
	 */
	public static final String COURSESCHEDULE_GETPARSTUCURRENTDAYCOURSESCHEDULE = "/courseSchedule/getParStuCurrentDayCourseSchedule.htm";

	/**
	 * 获取行政班里的学生（不包括自己）
	 */
	public static final String ADDRESS_GETALLSTUDENTBYACCOUNTID = "/address/getAllStudentByAccountId.htm";
	/**
	 * 获取当前老师的所有学生家长（用于异动，班级，作业，成绩)
	 */
	public static final String ADDRESS_GETALLPARENTBYACCOUNTID = "/address/getAllParentByAccountId.htm";
	/**
	 * 获取教师间的通讯录
	 */
	public static final String ADDRESS_GETALLPARENTANDCOLLEAGUE = "/address/getAllParentAndColleague2.htm";

	/**
	 * 获取同学的家长和老师
	 */
	public static final String ADDRESS_GETCLASSMATEPARENTANDTEACHER = "/address/getClassmateParentAndTeacher.htm";

	/**
	 * 获取任课老师
	 */
	public static final String ADDRESS_GETCOURSETEACHER = "/address/getCourseTeacher.htm";

	/**
	 * 判断老师是否为班主任
	 */
	public static final String CLAZZ_JUDGECLASSTEACHER = "/clazz/judgeClassteacher.htm";

	/**
	 * 获取老师作为班主任的班级ID
	 */
	public static final String CLAZZ_GETCLASSTEACHERCLASSES = "/clazz/getClassteacherClasses.htm";
	/**
	 * 获取老师的当天课程表
	 */
	public static final String CLAZZ_GETCURRENTDAYSCHEDULERECORD = "/clazz/getCurrentDayScheduleRecord.htm";
	/**
	 * 获取老师指定班级指定日期的课程表
	 */
	public static final String CLAZZ_GETAPPOINTDAYSCHEDULERECORD = "/clazz/getAppointDayScheduleRecord.htm";

	/**
	 * 获取老师的当一班级指定日期的每节课考勤信息
	 */
	public static final String CLAZZ_GETCLASSEVERYSCHEDULESTATISTICS = "/clazz/getClassEveryScheduleStatistics.htm";

	/**
	 * 获取收费服务信息
	 */
	public static final String FEESERVICE_GETFEESERVICE = "/feeService/getFeeService.htm";

	/**
	 * 保存IMEI信息
	 */
	public static final String IMEI_SAVEIMEIEXTRACT = "/imei/saveImeiExtract.htm";

	/**
	 * 西藏版：食堂饭卡-消费模块
	 */
	public static final String UNICARD_GETPARSTUCURRENTUNICARDSWIPEDETAIL = "/unicard/getParStuCurrentUnicardSwipeDetail.htm";

	/**
	 * 西藏版：获取家长用户的微信名片公众号未读消息数
	 */
	public static final String MSGPUSH_GETJXWOMSGCOUNT = "/msgpush/getJxwoMsgCount.htm";

	/**
	 * 三方开心小笔的h5页面地址
	 */
	public static final String THIRD_KAIXINXB_URL = "http://watch.toycloud.com/xzydwatchh5/?watchid=";

	/**
	 * 上报模块挖掘数据
	 */
	public static final String API_UPLOADHMODULEMINING = "/api/uploadModuleMining.htm";

	/**
	 * 更新登录日志
	 */
	public static final String API_UPDATELOGINLOG = "/api/updateLoginLog.htm";

	/**
	 * 更新开心小笔标识
	 */
	public static final String XZ_UPDATEUSERWATCH = "/xz/updateUserWatch.htm";

}
