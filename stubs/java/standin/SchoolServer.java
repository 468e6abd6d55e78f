/*
 * Stand-in for the school backend, which the app reaches at etohUrl (and, at start, for the upgrade check and the
 * server-config list). It answers the app's paths from stubs/school.json and from what clients send; 127.0.0.1 only.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SchoolServer implements HttpHandler {
	private static final String[] ACCOUNT = { "id", "username", "accountId", "ownerType", "name", "phone", "watchId", "score",
			"isAllowReplySms", "isSchoolAdmin", "isGradeChargeTeacher", "isClassChargeTeacher", "isCourseChargeTeacher",
			"isNormalTeacher", "isAllowSendTeacherSms", "isLocked", "freezeTime" };
	private HttpServer server;
	private int chatPort;
	private JSONObject d;
	private int seq = 1000;
	private final List<JSONObject> msgs = new ArrayList<JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<String> crashes = new ArrayList<String>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final List<JSONObject> minings = new ArrayList<JSONObject>();
	private final List<JSONObject> logs = new ArrayList<JSONObject>();
	private final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	private final List<String> sessions = new ArrayList<String>();

	public static SchoolServer start(int port, int chatPort) throws IOException, JSONException {
		SchoolServer s = new SchoolServer();
		s.chatPort = chatPort;
		s.d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/school.json")), "UTF-8"));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public void stop() {
		// a short grace lets exchanges under way end; with 0 a request that arrives as it stops can hang until its read timeout
		server.stop(1);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<String> crashReports() {
		return new ArrayList<String>(crashes);
	}

	public synchronized List<JSONObject> feedbacks() {
		return new ArrayList<JSONObject>(feedbacks);
	}

	public synchronized List<JSONObject> moduleMinings() {
		return new ArrayList<JSONObject>(minings);
	}

	public synchronized List<JSONObject> loginLogs() {
		return new ArrayList<JSONObject>(logs);
	}

	// the upgrade check's answer, as school.json gives it; a test may raise versionCode or point downloadUrl elsewhere
	public synchronized JSONObject upgrade() throws JSONException {
		return d.getJSONObject("upgrade");
	}

	public synchronized byte[] headIcon(String accountId) {
		return heads.get(accountId);
	}

	// whether a login issued this sessionId to the account (the chat-server stand-in checks its tokens here)
	public synchronized boolean hasSession(String sessionId, String accountId) {
		return sessions.contains(sessionId + "|" + accountId);
	}

	public void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new HashMap<String, String>();
		Object r;
		try {
			form(p, ex.getRequestURI().getRawQuery());
			byte[] file = null;
			if (ct != null && ct.startsWith("multipart/")) {
				file = multipart(p, new String(buf.toByteArray(), "ISO-8859-1"), ct);
			} else {
				form(p, new String(buf.toByteArray(), "UTF-8"));
			}
			synchronized (this) {
				r = answer(ex.getRequestURI().getPath(), p, file);
			}
		} catch (Exception e) {
			r = fail("请求参数错误：" + e.getMessage());
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : r == null ? new byte[0] : r.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/jpeg"
				: r instanceof String ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object answer(String path, Map<String, String> p, byte[] file) throws Exception {
		String acc = p.get("accountId");
		JSONObject u = find("users", "accountId", acc), school = d.getJSONObject("school");
		JSONArray a = new JSONArray();
		if (acc != null && u == null && !path.equals("/user/getAccountByUserId.htm")) {
			return fail("账号不存在");
		}
		switch (path) {
		case "/upgrade.properties":
			JSONObject up = d.getJSONObject("upgrade");
			return "versionCode=" + up.getInt("versionCode") + "\nsecondaryVersionCode=" + up.getInt("secondaryVersionCode")
					+ "\ndownloadUrl=" + base() + up.getString("downloadUrl") + "\nupdateText=" + up.getString("updateText") + "\n";
		case "/szxy-android.apk":
			// the package the upgrade downloads: any bytes do, the app only saves them and hands the file to the installer
			return new byte[64 * 1024];
		case "/dbconfig.txt":
			String row = ",本地测试," + base() + ",127.0.0.1:" + chatPort + "\n";
			return "# regionId,regionName,etohUrl,weixinServerUrl\nCommon" + row + "330000" + row;
		case "/api/login4Zj.htm":
		case "/api/loginV3.htm":
			String name = p.get("username"), pw = path.contains("V3") ? p.get("password") : aes(p.get("password"));
			for (JSONObject x : l("users")) {
				if ((x.getString("username").equals(name) || x.getString("phone").equals(name)) && x.getString("password").equals(pw)) {
					a.put(account(x));
				}
			}
			if (a.length() == 0) {
				return fail("用户名或密码错误");
			}
			String sid = UUID.randomUUID().toString();
			for (int i = 0; i < a.length(); i++) {
				sessions.add(sid + "|" + a.getJSONObject(i).getString("accountId"));
			}
			return (a.length() == 1 ? a.getJSONObject(0) : o("users", a)).put("success", "1").put("sessionId", sid);
		case "/api/checkLogin.htm":
			if (!u.getString("password").equals(aes(p.get("password")))) {
				return fail("密码错误");
			}
			return ok("needBind", u.optBoolean("needBind"), "needValidate", u.optBoolean("needValidate"), "needModify", u.optBoolean("needModify"));
		case "/api/sendVerifyCode.htm":
			if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) {
				return fail("请输入正确的手机号码");
			}
			codes.put(p.get("phone"), String.format("%06d", new Random().nextInt(1000000)));
			return ok("message", "验证码已发送");
		case "/api/checkLoginVerify.htm":
			return code(p.get("username"), p.get("verifyCode")) ? ok("message", "验证成功") : fail("验证码错误");
		case "/api/modifyPhoneByVerifyCode.htm":
			if (!code(p.get("phone"), p.get("verifyCode"))) {
				return fail("验证码错误");
			}
			u.put("phone", p.get("phone")).put("needBind", false);
			return ok("message", "手机号绑定成功");
		case "/api/modifyPasswordByVerifyCode.htm":
			String weak = weak(u, p.get("newPassword"));
			if (weak != null) {
				return fail(weak);
			}
			if (!code(u.getString("phone"), p.get("verifyCode"))) {
				return fail("验证码错误");
			}
			u.put("password", p.get("newPassword")).put("needModify", false);
			return ok("message", "密码修改成功");
		case "/api/logLogin.htm":
			String logId = UUID.randomUUID().toString().replace("-", "");
			logs.add(o("logId", logId, "accountId", acc, "imei", p.get("imei"), "open", true));
			return ok("logId", logId);
		case "/api/updateLoginLog.htm":
			for (JSONObject x : logs) {
				if (x.getString("logId").equals(p.get("logId")) && x.getString("accountId").equals(acc)) {
					x.put("open", false);
					return ok("message", "");
				}
			}
			return fail("登录日志不存在");
		case "/imei/saveImeiExtract.htm":
			u.put("imei", p.get("imei"));
			return ok();
		case "/android/recordError.htm":
			crashes.add(p.get("username"));
			return ok();
		case "/api/uploadModuleMining.htm":
			for (JSONObject x : l(new JSONArray(p.get("mListStr")))) {
				minings.add(x);
			}
			return ok();
		case "/android/profileV2.htm":
			return ok("account", o("username", u.getString("username"), "phone", u.getString("phone"), "qq", u.optString("qq"), "sex",
					u.optInt("sex"), "email", u.optString("email"), "password", u.getString("password")));
		case "/android/modifyProfileV3.htm":
			if (p.containsKey("sexstr")) {
				u.put("sex", "女".equals(p.get("sexstr")) || "2".equals(p.get("sexstr")) ? 2 : 1);
			}
			for (String k : new String[] { "email", "qq" }) {
				if (p.containsKey(k)) {
					u.put(k, p.get(k));
				}
			}
			return o("actionErrors", a, "actionMessages", new JSONArray().put("修改成功"));
		case "/user/uploadHeadIcon.htm":
			if (file == null) {
				return fail("没有收到头像文件");
			}
			heads.put(acc, file);
			return ok("message", "头像上传成功");
		case "/user/getTeaGroupAndCourseInfo.htm":
			StringBuilder gs = new StringBuilder(), ss = new StringBuilder();
			for (JSONObject g : l("groups")) {
				if (strings(g.getJSONArray("members")).contains(u.getString("id"))) {
					gs.append(gs.length() > 0 ? "," : "").append(g.getString("name"));
				}
			}
			for (String s : subjectIds()) {
				if (teaches(u, null, s)) {
					ss.append(ss.length() > 0 ? "," : "").append(subject(s));
				}
			}
			return ok("groupsStr", gs.toString(), "subjectsStr", ss.toString());
		case "/android/queryAccounts.htm":
		case "/api/queryAccountsByAccountIds.htm":
			for (String id : p.get("ids").split(",")) {
				JSONObject x = find("users", "accountId", id.trim());
				if (x != null) {
					a.put(path.startsWith("/android") ? o("accountId", id.trim(), "id", x.getString("id"), "userName", x.getString("username"),
							"userRealName", x.getString("name"), "ownerType", x.getInt("ownerType"), "message", school.getString("name"),
							"headIcon", head(x)) : o("accountId", id.trim(), "username", x.getString("username"), "realname", x.getString("name"),
							"unitname", school.getString("name"), "sex", x.optInt("sex"), "phone", x.getString("phone"), "qq", x.optString("qq"),
							"photourl", head(x)));
				}
			}
			return ok("userList", a, "user", a, "message", "");
		case "/xz/updateUserWatch.htm":
			if (p.get("watchId") == null || !p.get("watchId").matches("\\d{15}")) {
				return fail("手表编号须为15位数字");
			}
			u.put("watchId", p.get("watchId"));
			return ok("message", "绑定成功");
		case "/system/addAdvice.htm":
			feedbacks.add(o("accountId", acc, "content", p.get("content")));
			return ok("message", "提交成功，感谢您的反馈");
		case "/android/forgetPassword.htm":
			JSONObject f = find("users", "username", p.get("username"));
			return f == null ? "用户名不存在" : f.getString("phone").length() < 11 ? "该账号未绑定手机，请联系学校管理员"
					: !f.getString("phone").equals(p.get("phone")) ? "手机号与账号绑定的手机号不一致" : !code(p.get("phone"), p.get("verifyCode")) ? "验证码错误"
					: "密码已发送至手机" + f.getString("phone").replace(f.getString("phone").substring(3, 8), "*****");
		case "/user/querySameAccountsByAccountId.htm":
			for (JSONObject x : l("users")) {
				if (x != u && u.getString("phone").length() > 0 && x.getString("phone").equals(u.getString("phone"))) {
					a.put(o("name", x.getString("name"), "username", x.getString("username"), "password", x.getString("password"),
							"headIcon", head(x)));
				}
			}
			return ok("users", a);
		case "/user/getPasswordByAccountId.htm":
			return ok("message", u.getString("password"));
		case "/user/getAccountByUserId.htm":
			JSONObject x = find("users", "id", p.get("userId"));
			return x == null ? fail("用户不存在") : ok("account", o("username", x.getString("username"), "email", x.optString("email"),
					"homepage", "", "msn", "", "nickname", x.getString("name"), "numberId", x.getString("id"), "phone", x.getString("phone"),
					"qq", x.optString("qq"), "realName", x.getString("name"), "sex", x.optInt("sex"), "password", x.getString("password")));
		case "/user/getParStuClassTeaInfo.htm":
			List<JSONObject> kc = kidClasses(u);
			if (kc.isEmpty()) {
				return fail("没有找到孩子的班级");
			}
			StringBuilder ts = new StringBuilder();
			for (Map.Entry<JSONObject, String> e : teachers(kc).entrySet()) {
				ts.append(ts.length() > 0 ? " " : "").append(e.getKey().getString("name")).append("(").append(e.getValue()).append(")");
			}
			return ok("classGradeStr", find("grades", "id", kc.get(0).getString("grade")).getString("name"), "classStr",
					kc.get(0).getString("name"), "teacherCourseTeaStr", ts.toString());
		case "/api/queryUserInfo.htm":
			return ok("message", "", "user", a.put(o("username", u.getString("username"), "realname", u.getString("name"), "phone",
					u.getString("phone"), "password", u.getString("password"))));
		case "/android/inboxV2.htm":
		case "/android/sentMessagesV2.htm":
			return box(u, p, path.startsWith("/android/inbox"));
		case "/android/updateReadedFlag.htm":
		case "/android/removeMessages.htm":
			JSONObject r = to(find(msgs, "id", p.get("messageId")), acc);
			r.put(path.contains("remove") ? "del" : "read", path.contains("remove") || "true".equals(p.get("read")));
			return ok();
		case "/android/removeSentMesgs.htm":
			JSONObject m = find(msgs, "id", p.get("messageId"));
			if (m.getString("from").equals(acc)) {
				m.put("del", true);
			}
			return ok();
		case "/message/getLatestMessage.htm":
			for (int t : new int[] { 2, 3, 5, 11, 12, 13 }) {
				JSONObject last = null, sent = null;
				int unread = 0;
				for (JSONObject y : msgs) {
					JSONObject z = to(y, acc);
					if (z != null && z.getInt("type") == t && !z.getBoolean("del")) {
						last = y;
						unread += z.getBoolean("read") ? 0 : 1;
					}
					if (y.getString("from").equals(acc) && y.getInt("type") == t && !y.getBoolean("del")) {
						sent = y;
					}
				}
				last = last == null ? sent : last;
				if (last != null) {
					a.put(o("type", String.valueOf(t), "sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(last.getLong("time"))),
							"content", last.getString("content"), "senderNameDesc", find("users", "accountId", last.getString("from")).getString("name"),
							"receiverNameDesc", names(last), "unReadMsgCount", String.valueOf(unread)));
				}
			}
			return ok("objectMsgList", a);
		case "/message/getClassList2.htm":
		case "/message/getTibetanClassList.htm":
			for (JSONObject c : l("classes")) {
				if (heads(u, c) || "true".equals(p.get("isGradeChargeTeacherStr")) && charges(u, c)) {
					a.put(cls(c));
				}
			}
			return ok("objectClassList", a);
		case "/message/getGradeList2.htm":
		case "/message/getTibetanGradeList.htm":
			for (JSONObject g : l("grades")) {
				JSONArray cs = new JSONArray();
				for (JSONObject c : l("classes")) {
					if (c.getString("grade").equals(g.getString("id")) && (u.optBoolean("isSchoolAdmin") || heads(u, c) || charges(u, c))) {
						cs.put(cls(c));
					}
				}
				if (cs.length() > 0) {
					a.put(o("gradeId", g.getString("id"), "gradeName", g.getString("name"), "objectClassList", cs));
				}
			}
			return ok("objectGradeList", a);
		case "/message/getPersonalNoticeTemplateList.htm":
		case "/message/getPersonalHomeworkTemplatesList.htm":
		case "/message/getPersonalDailyPerfomanceTemplatesList.htm":
			for (String s : strings(templates(u, path.contains("Notice") ? "notice" : path.contains("Homework") ? "homework" : "dp"))) {
				a.put(o("content", s));
			}
			return ok("objectList", a);
		case "/message/sendClassNotice.htm":
			keep(u, "notice", p.get("isSaveTemplateStr"), p.get("content"));
			return send(u, 2, "", p.get("content"), p.get("smsSign"), of(null, p.get("classIdsStr"), true).values());
		case "/message/sendHomework.htm":
			keep(u, "homework", p.get("isSavePersonalTemplate"), p.get("content"));
			return send(u, 3, subject(p.get("subjectId")), p.get("content"), p.get("smsSign"), of(null, p.get("classId"), true).values());
		case "/message/sendDailyPerformance.htm":
		case "/message/sendColleagueMessage.htm":
			keep(u, "dp", p.get("isSaveTemplateStr"), p.get("content"));
			return send(u, path.contains("Colleague") ? 11 : 12, "", p.get("content"), p.get("smsSign"), of(null, p.get("receiverIdsStr"), false).values());
		case "/message/sendTibetanMessage.htm":
			return send(u, 2, "", p.get("content"), p.get("smsSign"), of(of(null, p.get("classIdsStr"), true), p.get("receiverIdsStr"), false).values());
		case "/message/replyDailyPerformance.htm":
		case "/message/replyColleagueMessage.htm":
			return send(u, path.contains("Colleague") ? 11 : 12, p.get("title"), p.get("content"), "",
					Collections.singletonList(find("users", "accountId", find(msgs, "id", p.get("messageId")).getString("from"))));
		case "/message/getReceiverList2.htm":
			if (u.getInt("ownerType") != 2) {
				return ok("objectClassList", a.put(o("classId", "0", "className", "任课教师", "objectParentUserList", teacherList(u))));
			}
			for (JSONObject c : myClasses(u)) {
				JSONArray ps = new JSONArray();
				for (JSONObject y : l("users")) {
					if (y.getInt("ownerType") == 3 && has(y, "class", c.getString("id"))) {
						ps.put(contact(y));
					}
				}
				a.put(cls(c).put("objectParentUserList", ps));
			}
			return ok("objectClassList", a);
		case "/message/getSubjectClassList2.htm":
			for (String s : subjectIds()) {
				JSONArray cs = new JSONArray();
				for (JSONObject c : l("classes")) {
					if (teaches(u, c.getString("id"), s) || "true".equals(p.get("isClassChargeTeacherStr")) && heads(u, c) && taught(c, s)) {
						cs.put(cls(c));
					}
				}
				if (cs.length() > 0) {
					a.put(o("subjectId", s, "subjectName", subject(s), "objectClassList", cs));
				}
			}
			return ok("objectList", a);
		case "/message/getColleagueList.htm":
			for (JSONObject g : l("groups")) {
				a.put(o("groupId", g.getString("id"), "groupName", g.getString("name"), "objectColleagueList", members(g, u)));
			}
			return ok("objectGroupList", a);
		case "/message/getExamNameClassSubjectList2.htm":
			JSONArray qs = new JSONArray();
			for (String kind : new String[] { "exams", "quizzes" }) {
				for (JSONObject e : l(kind)) {
					JSONArray cs = new JSONArray();
					for (String c : strings(e.getJSONArray("classes"))) {
						JSONArray ss2 = new JSONArray();
						for (String s : strings(e.getJSONArray("subjects"))) {
							if (teaches(u, c, s) || heads(u, find("classes", "id", c)) && taught(find("classes", "id", c), s)) {
								ss2.put(o("subjectId", s, "subjectName", subject(s)));
							}
						}
						if (ss2.length() > 0) {
							cs.put(cls(find("classes", "id", c)).put("objectSubjectList", ss2));
						}
					}
					if (cs.length() > 0 && kind.equals("exams")) {
						a.put(o("examId", e.getString("id"), "examName", e.getString("name"), "objectClassList", cs));
					} else if (cs.length() > 0) {
						JSONObject c0 = cs.getJSONObject(0);
						c0.put("objectSubject", ((JSONArray) c0.remove("objectSubjectList")).getJSONObject(0));
						qs.put(o("quizId", e.getString("id"), "quizName", e.getString("name"), "objectClass", c0));
					}
				}
			}
			return ok("objectExamList", a, "objectQuizList", qs);
		case "/message/sendScore.htm":
			return score(u, p);
		case "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm":
		case "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm":
			boolean tea = path.contains("Tea");
			for (JSONObject c : tea ? l("classes") : kidClasses(u)) {
				JSONArray days = d.getJSONObject("timetable").getJSONArray(c.getString("id"));
				for (int i = 0; i < days.length(); i++) {
					for (int k = 0; k < days.getString(i).length(); k++) {
						String s = days.getString(i).substring(k, k + 1);
						JSONObject t = teacher(c.getString("id"), s);
						if (!tea || teaches(u, c.getString("id"), s)) {
							a.put(o("dayOfweek", i + 2, "section", k + 1, "subjectName", subject(s), "className", c.getString("name"), "teacherName",
									t == null ? "" : t.getString("name")));
						}
					}
				}
			}
			return ok("objectList", a);
		case "/clazz/getClassteacherClasses.htm":
			for (JSONObject c : l("classes")) {
				if (heads(u, c)) {
					a.put(cls(c));
				}
			}
			return ok("objectList", a);
		case "/clazz/getAppointDayScheduleRecord.htm":
			for (JSONObject per : l("periods")) {
				a.put(o("scheduleId", per.getString("id"), "scheduleName", per.getString("name")));
			}
			return ok("objectList", a);
		case "/clazz/getClassEveryScheduleStatistics.htm":
			for (String id : p.get("scheduleIdsStr").split(",")) {
				JSONObject per = find("periods", "id", id.trim());
				if (per == null) {
					continue;
				}
				int[] n = new int[4];
				for (JSONObject k : l("pupils")) {
					if (k.getString("class").equals(p.get("classId"))) {
						String mark = mark(per, times(k.getString("id"), p.get("dateStr")))[1];
						int i = mark.equals("正常") ? 2 : mark.equals("未打卡") ? 1 : 0;
						n[i]++;
						n[3] += i < 2 && !of(null, k.getString("id"), false).isEmpty() ? 1 : 0;
					}
				}
				a.put(o("classScheduleDetailList", new JSONArray().put(o("description", per.getInt("io") == 2 ? "迟到" : "早退", "count", "" + n[0]))
						.put(o("description", "未刷卡", "count", "" + n[1])).put(o("description", "正常", "count", "" + n[2]))
						.put(o("description", "通知家长", "count", "" + n[3]))));
			}
			return ok("objectList", a);
		case "/schedule/getParStuCurrentMonthSchedule.htm":
			String type = school.getInt("schoolSwipeCardMode") == 1 ? "1" : "0";
			for (JSONObject k : kids(u)) {
				for (int ago = 0; ago < Calendar.getInstance().get(Calendar.DAY_OF_MONTH); ago++) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, -ago);
					if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						continue;
					}
					List<String> ts2 = times(k.getString("id"), day(ago, false));
					JSONArray rs = new JSONArray();
					if (type.equals("1")) {
						for (JSONObject per : l("periods")) {
							String[] mark = mark(per, ts2);
							rs.put(o("recordTimeStr", mark[0].length() > 0 ? mark[0] : per.getString("name"), "scheduleType", mark[1]));
						}
					} else {
						for (String t : ts2) {
							rs.put(o("recordTimeStr", t, "ioType", io(t)));
						}
					}
					a.put(o("schoolSwipeCardType", type, "recordDateStr", day(ago, false), "stuName", k.getString("name"), "recordList", rs));
				}
			}
			return ok("objectList", a);
		case "/schedule/getParStuCurrentSchedule.htm":
			for (String t : kids(u).isEmpty() ? new ArrayList<String>() : times(kids(u).get(0).getString("id"), day(0, true))) {
				a.put(o("recordTime", t, "ioType", io(t)));
			}
			return ok("objectList", a);
		case "/address/getAllParentAndColleague2.htm":
			for (JSONObject c : myClasses(u)) {
				JSONArray us = new JSONArray();
				for (JSONObject y : l("users")) {
					if (has(y, "class", c.getString("id"))) {
						us.put(contact(y));
					}
				}
				a.put(cls(c).put("objectUserList", us));
			}
			for (JSONObject g : l("groups")) {
				a.put(o("classId", "g" + g.getString("id"), "className", g.getString("name"), "objectUserList", members(g, u)));
			}
			return ok("objectClassList", a);
		case "/address/getClassmateParentAndTeacher.htm":
		case "/address/getCourseTeacher.htm":
			JSONArray ps = new JSONArray();
			a.put(o("classId", "0", "className", "任课教师", "objectUserList", teacherList(u)));
			if (path.contains("Classmate") && !kidClasses(u).isEmpty()) {
				for (JSONObject y : l("users")) {
					for (JSONObject c : kidClasses(u)) {
						if (y != u && y.getInt("ownerType") == 3 && has(y, "class", c.getString("id"))) {
							ps.put(contact(y));
							break;
						}
					}
				}
				a.put(o("classId", kidClasses(u).get(0).getString("id"), "className", "同班同学的家长", "objectUserList", ps));
			}
			return ok("objectClassList", a);
		case "/feeService/getFeeService.htm":
			JSONObject fee = u.optJSONObject("fee"), res = ok("yearPayDiscount", school.getDouble("yearPayDiscount"), "hasFeeService", fee != null);
			for (Iterator<String> i = fee == null ? Collections.<String> emptyIterator() : fee.keys(); i.hasNext();) {
				String k = i.next();
				res.put(k, fee.get(k));
			}
			return res;
		default:
			return path.startsWith("/headIcon/") ? heads.get(path.substring(10, path.indexOf('_'))) : null;
		}
	}

	private JSONObject box(JSONObject u, Map<String, String> p, boolean in) throws JSONException {
		int type = Integer.parseInt(p.get("msgType"));
		String acc = u.getString("accountId");
		long id = p.containsKey("messageId") ? Long.parseLong(p.get("messageId")) : 0;
		boolean newer = "true".equals(p.get("getNewer"));
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = newer ? 0 : msgs.size() - 1; i >= 0 && i < msgs.size() && page.size() < 10; i += newer ? 1 : -1) {
			JSONObject m = msgs.get(i), r = to(m, acc);
			long s = m.getLong("id");
			if (id > 0 && (newer ? s <= id : s >= id)) {
				continue;
			}
			JSONArray rs = new JSONArray();
			if (in && r != null && r.getInt("type") == type && !r.getBoolean("del")) {
				rs.put(o("read", r.getBoolean("read")));
			} else if (!in && m.getString("from").equals(acc) && m.getInt("type") == type && !m.getBoolean("del")) {
				for (JSONObject x : l(m.getJSONArray("to"))) {
					rs.put(o("read", x.getBoolean("read")));
				}
			} else {
				continue;
			}
			int t = in ? r.getInt("type") : m.getInt("type");
			page.add(o("id", m.getString("id"), "senderNameDesc", find("users", "accountId", m.getString("from")).getString("name"),
					"receiverNameDesc", names(m), "creationTimeLong", m.getLong("time"), "typeStr", t == 2 ? "通知" : t == 3 ? "家庭作业"
							: t == 5 ? "成绩" : t == 11 ? "同事留言" : t == 12 ? "日常表现" : "联系教师", "title", m.getString("title"),
					"content", m.getString("content"), "receivers", rs, "needSms", m.getBoolean("sms"), "sendTimeLong", m.getLong("time")));
		}
		if (newer) {
			Collections.reverse(page);
		}
		return ok("data", new JSONArray(page));
	}

	private JSONObject send(JSONObject from, int type, String title, String content, String sms, Collection<JSONObject> to) throws JSONException {
		if (to.isEmpty() || to.contains(null)) {
			return fail("没有找到接收人");
		}
		JSONArray rs = new JSONArray();
		for (JSONObject r : to) {
			rs.put(o("acc", r.getString("accountId"), "type", side(type, r), "read", false, "del", false));
		}
		msgs.add(o("id", String.valueOf(++seq), "type", side(type, from), "title", title, "content", content, "from", from.getString("accountId"),
				"time", System.currentTimeMillis(), "sms", sms != null && sms.length() > 0, "del", false, "to", rs));
		return ok("message", "发送成功");
	}

	private JSONObject score(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject e = find("1".equals(p.get("examTypeStr")) ? "exams" : "quizzes", "id", p.get("examId")), sc = e.getJSONObject("scores");
		List<String> subs = strings(e.getJSONArray("subjects")), chosen = Arrays.asList(p.get("subjectIdsStr").split("[;,]\\s*"));
		int sent = 0;
		for (JSONObject k : l("pupils")) {
			if (!k.getString("class").equals(p.get("classId")) || !sc.has(k.getString("id"))) {
				continue;
			}
			StringBuilder t = new StringBuilder(k.getString("name")).append(" ").append(e.getString("name"));
			for (int i = 0; i < subs.size(); i++) {
				int v = sc.getJSONArray(k.getString("id")).getInt(i), n = 0;
				if (!chosen.contains(subs.get(i)) || v == 0 && !"true".equals(p.get("isSendZeroScoreStr"))) {
					continue;
				}
				t.append(" ").append(subject(subs.get(i))).append(":").append(v);
				if ("true".equals(p.get("isSendAverageScoreStr"))) {
					double sum = 0;
					for (JSONObject y : l("pupils")) {
						int w = y.getString("class").equals(p.get("classId")) && sc.has(y.getString("id")) ? sc.getJSONArray(y.getString("id")).getInt(i) : 0;
						sum += w;
						n += w > 0 ? 1 : 0;
					}
					t.append("(平均").append(String.format("%.1f", sum / n)).append(")");
				}
			}
			Collection<JSONObject> to = of(null, k.getString("id"), false).values();
			if (!to.isEmpty()) {
				send(u, 5, e.getString("name"), t.toString(), p.get("smsSign"), to);
				sent++;
			}
		}
		return sent > 0 ? ok("message", "成绩发送成功") : fail("该班级没有可发送的成绩");
	}

	// ids of classes (true) or of users or pupils (false), separated by ";" or ","; the users they reach
	private Map<String, JSONObject> of(Map<String, JSONObject> r, String ids, boolean classes) throws JSONException {
		r = r == null ? new LinkedHashMap<String, JSONObject>() : r;
		for (String id : ids == null ? new String[0] : ids.split("[;,]")) {
			for (JSONObject u : l("users")) {
				if (id.trim().length() > 0 && (classes ? has(u, "class", id.trim()) : id.trim().equals(u.getString("id")) || has(u, "id", id.trim()))) {
					r.put(u.getString("accountId"), u);
				}
			}
		}
		return r;
	}

	private static int side(int type, JSONObject u) throws JSONException {
		return type == 12 && u.getInt("ownerType") != 2 ? 13 : type;
	}

	private JSONObject to(JSONObject m, String acc) throws JSONException {
		for (JSONObject r : l(m.getJSONArray("to"))) {
			if (r.getString("acc").equals(acc)) {
				return r;
			}
		}
		return null;
	}

	private String names(JSONObject m) throws JSONException {
		StringBuilder b = new StringBuilder();
		for (JSONObject r : l(m.getJSONArray("to"))) {
			b.append(b.length() > 0 ? "," : "").append(find("users", "accountId", r.getString("acc")).getString("name"));
		}
		return b.toString();
	}

	private void keep(JSONObject u, String kind, String flag, String content) throws JSONException {
		if ("true".equals(flag) && !strings(templates(u, kind)).contains(content)) {
			templates(u, kind).put(content);
		}
	}

	private JSONArray templates(JSONObject u, String kind) throws JSONException {
		if (!u.has("templates")) {
			u.put("templates", new JSONObject());
		}
		if (!u.getJSONObject("templates").has(kind)) {
			u.getJSONObject("templates").put(kind, new JSONArray());
		}
		return u.getJSONObject("templates").getJSONArray(kind);
	}

	private JSONObject account(JSONObject u) throws JSONException {
		JSONObject school = d.getJSONObject("school");
		return new JSONObject(u, ACCOUNT).put("schoolId", school.getString("id")).put("schoolName", school.getString("name"))
				.put("schoolSwipeCardMode", school.getInt("schoolSwipeCardMode")).put("headIcon", head(u));
	}

	private JSONObject contact(JSONObject u) throws JSONException {
		return o("id", u.getString("id"), "name", u.getString("name"), "phone", u.getString("phone"), "ownerType", u.getInt("ownerType"),
				"sex", String.valueOf(u.optInt("sex")), "accountId", u.getString("accountId"), "headIcon", head(u));
	}

	private String head(JSONObject u) throws JSONException {
		return base() + "/headIcon/" + u.getString("accountId") + "_60.jpg";
	}

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private List<JSONObject> kids(JSONObject u) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (String id : u.has("pupil") ? Arrays.asList(u.getString("pupil")) : strings(u.optJSONArray("children"))) {
			r.add(find("pupils", "id", id));
		}
		return r;
	}

	private boolean has(JSONObject u, String key, String v) throws JSONException {
		for (JSONObject k : kids(u)) {
			if (k.getString(key).equals(v)) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> kidClasses(JSONObject u) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject c : l("classes")) {
			if (has(u, "class", c.getString("id"))) {
				r.add(c);
			}
		}
		return r;
	}

	private List<JSONObject> myClasses(JSONObject u) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject c : l("classes")) {
			if (u.optBoolean("isSchoolAdmin") || heads(u, c) || charges(u, c) || teaches(u, c.getString("id"), null)) {
				r.add(c);
			}
		}
		return r;
	}

	private static boolean heads(JSONObject u, JSONObject c) throws JSONException {
		return u.getString("id").equals(c.optString("head"));
	}

	private boolean charges(JSONObject u, JSONObject c) throws JSONException {
		return u.getString("id").equals(find("grades", "id", c.getString("grade")).optString("charge"));
	}

	private boolean teaches(JSONObject u, String c, String s) throws JSONException {
		for (JSONArray t : arrays("teaching")) {
			if (t.getString(0).equals(u.getString("id")) && (c == null || t.getString(1).equals(c)) && (s == null || t.getString(2).equals(s))) {
				return true;
			}
		}
		return false;
	}

	private boolean taught(JSONObject c, String s) throws JSONException {
		return strings(d.getJSONObject("timetable").getJSONArray(c.getString("id"))).toString().contains(s);
	}

	private JSONObject teacher(String c, String s) throws JSONException {
		for (JSONArray t : arrays("teaching")) {
			if (t.getString(1).equals(c) && t.getString(2).equals(s)) {
				return find("users", "id", t.getString(0));
			}
		}
		return null;
	}

	// the head teacher and the subject teachers of these classes, with what each does there
	private Map<JSONObject, String> teachers(List<JSONObject> cs) throws JSONException {
		Map<JSONObject, String> r = new LinkedHashMap<JSONObject, String>();
		for (JSONObject c : cs) {
			if (c.has("head")) {
				r.put(find("users", "id", c.getString("head")), "班主任");
			}
			for (JSONArray t : arrays("teaching")) {
				JSONObject x = find("users", "id", t.getString(0));
				String s = subject(t.getString(2)), was = r.get(x);
				if (t.getString(1).equals(c.getString("id")) && (was == null || !was.contains(s))) {
					r.put(x, was == null ? s : was + "、" + s);
				}
			}
		}
		return r;
	}

	private JSONArray teacherList(JSONObject u) throws JSONException {
		JSONArray r = new JSONArray();
		for (Map.Entry<JSONObject, String> e : teachers(kidClasses(u)).entrySet()) {
			r.put(contact(e.getKey()).put("subject", e.getValue()));
		}
		return r;
	}

	// the colleagues in group g but u
	private JSONArray members(JSONObject g, JSONObject u) throws JSONException {
		JSONArray r = new JSONArray();
		for (String id : strings(g.getJSONArray("members"))) {
			if (!id.equals(u.getString("id"))) {
				r.put(contact(find("users", "id", id)));
			}
		}
		return r;
	}

	private JSONObject cls(JSONObject c) throws JSONException {
		return o("classId", c.getString("id"), "className", c.getString("name"));
	}

	private String subject(String id) throws JSONException {
		return d.getJSONObject("subjects").optString(id);
	}

	private List<String> subjectIds() throws JSONException {
		List<String> r = new ArrayList<String>();
		for (Iterator<String> i = d.getJSONObject("subjects").keys(); i.hasNext();) {
			r.add(i.next());
		}
		return r;
	}

	// the date so many days ago, or (school) so many school days ago, weekends skipped
	private static String day(int ago, boolean school) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, school ? 1 : -ago);
		for (int i = school ? ago : -1; i >= 0; i--) {
			do {
				c.add(Calendar.DATE, -1);
			} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private List<String> times(String pupil, String date) throws JSONException {
		List<String> r = new ArrayList<String>();
		for (JSONArray s : arrays("swipes")) {
			if (s.getString(0).equals(pupil) && day(s.getInt(1), true).equals(date)) {
				r.add(s.getString(2));
			}
		}
		return r;
	}

	// a pupil's swipe in a period: the first for coming in (io 2), the last for leaving (io 1), and how it counts
	private static String[] mark(JSONObject per, List<String> times) throws JSONException {
		String t = null;
		int io = per.getInt("io");
		for (String x : times) {
			if (x.compareTo(per.getString("from")) >= 0 && x.compareTo(per.getString("to")) <= 0 && (t == null || io == 1)) {
				t = x;
			}
		}
		if (t == null) {
			return new String[] { "", "未打卡" };
		}
		int c = t.compareTo(per.getString("mark"));
		return new String[] { t, io == 2 ? (c > 0 ? "迟到" : "正常") : (c < 0 ? "早退" : "正常") };
	}

	private int io(String t) throws JSONException {
		for (JSONObject per : l("periods")) {
			if (t.compareTo(per.getString("from")) >= 0 && t.compareTo(per.getString("to")) <= 0) {
				return per.getInt("io");
			}
		}
		return 3;
	}

	private boolean code(String phone, String code) {
		boolean ok = phone != null && code != null && code.equals(codes.get(phone));
		if (ok) {
			codes.remove(phone);
		}
		return ok;
	}

	private static String weak(JSONObject u, String pw) throws JSONException {
		if (pw == null || pw.length() < 8 || !pw.matches(".*[A-Za-z].*") || !pw.matches(".*\\d.*")) {
			return "密码需由8位以上字母+数字组成";
		}
		for (int i = 2; i < pw.length(); i++) {
			int a = pw.charAt(i - 2), b = pw.charAt(i - 1), c = pw.charAt(i);
			if (Character.isLetterOrDigit(a) && Character.isLetterOrDigit(c) && b - a == c - b && Math.abs(c - b) == 1) {
				return "密码不能出现3位及以上的连续正序或倒序数字或字母";
			}
		}
		if (pw.toLowerCase().contains(u.getString("username").toLowerCase()) || u.getString("phone").length() > 0 && pw.contains(u.getString("phone"))) {
			return "密码中不能出现完整的用户名和手机号码";
		}
		return null;
	}

	private static String aes(String s) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("<AES_KEY_16BYTE>".getBytes("UTF-8"), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private List<JSONObject> l(String key) throws JSONException {
		return l(d.getJSONArray(key));
	}

	private static List<JSONObject> l(JSONArray a) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			r.add(a.getJSONObject(i));
		}
		return r;
	}

	private List<JSONArray> arrays(String key) throws JSONException {
		List<JSONArray> r = new ArrayList<JSONArray>();
		for (int i = 0; i < d.getJSONArray(key).length(); i++) {
			r.add(d.getJSONArray(key).getJSONArray(i));
		}
		return r;
	}

	private static List<String> strings(JSONArray a) throws JSONException {
		List<String> r = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			r.add(a.getString(i));
		}
		return r;
	}

	private JSONObject find(String list, String key, String v) throws JSONException {
		return find(l(list), key, v);
	}

	private static JSONObject find(List<JSONObject> list, String key, String v) throws JSONException {
		for (JSONObject x : list) {
			if (x.optString(key).equals(v)) {
				return x;
			}
		}
		return null;
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return r;
	}

	private static JSONObject ok(Object... kv) throws JSONException {
		return o(kv).put("success", "1").put("error", "0");
	}

	private static JSONObject fail(String message) {
		try {
			return o("success", "0", "error", "1", "message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void form(Map<String, String> p, String s) throws IOException {
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	// fields of a multipart body into p; returns the bytes of the file part named fileItem
	private static byte[] multipart(Map<String, String> p, String body, String ct) throws IOException {
		byte[] file = null;
		for (String part : body.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1")))) {
			Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !m.find() || m.start() > h) {
				continue;
			}
			String v = part.substring(h + 4, part.length() - 2);
			if (part.substring(0, h).contains("filename=")) {
				file = m.group(1).equals("fileItem") ? v.getBytes("ISO-8859-1") : file;
			} else {
				p.put(m.group(1), new String(v.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
		return file;
	}
}
