/*
 * Fetches the subjects the logged-in teacher handles, each with its classes, and returns them as a
 * Result<List<Subject>>. doHttpRequest posts the account id and the user's two charge-teacher
 * flags. On a success reply it walks the nested "objectList" and "objectClassList" arrays into
 * Subject and Clazz objects. Failure paths use the two-argument Result that carries only a
 * message.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Subject;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级科目信息
 */
public class SubjectClassListTask extends AbstractTask<List<Subject>> {

	public SubjectClassListTask(final Context context, final boolean dialogSwitch) {
		super(context, dialogSwitch);
	}

	protected Result<List<Subject>> doHttpRequest(final Object... params) {
		final LoginedUser user = (LoginedUser) params[0];
		final Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", user.getAccountId());
		// Both flags come from the LoginedUser and are sent as "true" or "false". The task reads
		// no other params, so only params[0] is used.
		map.put("isClassChargeTeacherStr", String.valueOf(user.isClassChargeTeacher()));
		map.put("isCourseChargeTeacherStr", String.valueOf(user.isCourseChargeTeacher()));
		try {
			String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/getSubjectClassList2.htm", map,
					user.getAccountId());
			if (StringUtils.isEmpty(result)) {
				return new Result<List<Subject>>(false, "连接服务器失败");
			} else {
				LogUtils.debug(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (StringUtils.equals(jsonObject.getString("success"), "1")) {
						// Subjects keep the server's array order. For example, an objectList of
						// two entries whose first has three objectClassList items yields two
						// Subjects, the first holding three Clazz objects. An empty objectList
						// gives an empty list.
						List<Subject> subjectList = new ArrayList<Subject>();
						JSONArray subjects = jsonObject.getJSONArray("objectList");
						for (int i = 0; i < subjects.length(); i++) {
							JSONObject jsonObject2 = subjects.getJSONObject(i);
							Subject subject = new Subject();
							subject.setId(jsonObject2.getString("subjectId"));
							subject.setName(jsonObject2.getString("subjectName"));
							JSONArray classes = jsonObject2.getJSONArray("objectClassList");
							List<Clazz> classList = new ArrayList<Clazz>();
							for (int j = 0; j < classes.length(); j++) {
								JSONObject jsonObject3 = classes.getJSONObject(j);
								Clazz clazz = new Clazz();
								clazz.setId(jsonObject3.getString("classId"));
								clazz.setName(jsonObject3.getString("className"));
								classList.add(clazz);
							}
							subject.setClassList(classList);
							subjectList.add(subject);
						}
						// On success the message is null and the built list is the payload. A
						// missing key in any entry throws JSONException and discards the whole
						// partial list.
						return new Result<List<Subject>>(true, null, subjectList);
					} else {
						return new Result<List<Subject>>(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);

					return new Result<List<Subject>>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			return new Result<List<Subject>>(false, "请求异常");
		}
	}

}
