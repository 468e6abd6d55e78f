/*
 * Fetches the grades, each with its classes, that a logged-in account can address, by posting the
 * account id and its two charge-teacher flags to the Tibetan grade-list endpoint and parsing the
 * JSON reply. doHttpRequest builds the form, sends it through HttpUtils.requestURLPost, then maps
 * objectGradeList into Grade objects that each hold a list of Clazz. Failures inside the try block
 * come back as an unsuccessful Result with a fixed message instead of an exception.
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
import net.quatenex.szxy.zj.android.entity.Grade;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeListTibetanTask extends AbstractTask<List<Grade>>
{
	public GradeListTibetanTask(Context context, boolean openDialog)
	{
		super(context, openDialog);
	}

	@Override
	protected Result<List<Grade>> doHttpRequest(Object... params)
	{
		// params[0] must be a LoginedUser. This cast and the puts below run before the try block,
		// so a wrong type or a null user throws to the caller instead of becoming a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("accountId", loginedUser.getAccountId());
		// The flags go out as text through String.valueOf, so a grade charge teacher sends "true"
		// and everyone else sends "false".
		paramValues.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
		paramValues.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
		Result<List<Grade>> result = null;
		try
		{
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getTibetanGradeList.htm";
			String json = HttpUtils.requestURLPost(url, paramValues, loginedUser.getAccountId());
			// A null or empty reply counts as a connection failure and is never parsed.
			if (StringUtils.isEmpty(json))
			{
				result = new Result<List<Grade>>(false, "连接服务器失败");
			}
			else
			{
				LogUtils.debug(json);
				try
				{
					JSONObject obj = new JSONObject(json);
					// Only a success field that reads exactly "1" counts as success; a value such
					// as "0" takes the else branch, and a missing field throws JSONException,
					// which ends as the data-error result.
					if ("1".equals(obj.getString("success")))
					{
						List<Grade> grades = new ArrayList<Grade>();
						JSONArray array = obj.getJSONArray("objectGradeList");
						// A missing key in any grade or class aborts the whole parse through the
						// JSONException catch, so no partial list is ever returned; an empty
						// objectGradeList gives a successful empty list.
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject gradeJson = array.getJSONObject(i);
							Grade grade = new Grade();
							grade.setId(gradeJson.getString("gradeId"));
							grade.setName(gradeJson.getString("gradeName"));
							List<Clazz> classs = new ArrayList<Clazz>();
							JSONArray classArray = gradeJson.getJSONArray("objectClassList");
							for (int j = 0; j < classArray.length(); j++)
							{
								JSONObject classJson = classArray.getJSONObject(j);
								Clazz clazz = new Clazz();
								clazz.setId(classJson.getString("classId"));
								clazz.setName(classJson.getString("className"));
								classs.add(clazz);
							}
							grade.setClassList(classs);
							grades.add(grade);
						}
						result = new Result<List<Grade>>(true, null, grades);
					}
					else
					{
						// If the message key is missing here too, getString throws JSONException
						// and the caller gets the data-error result.
						result = new Result<List<Grade>>(false, obj.getString("message"));
					}
				}
				catch (JSONException e)
				{
					LogUtils.error(e);
					result = new Result<List<Grade>>(false, "服务器返回数据错误");
				}
			}
		}
		catch (Exception e)
		{
			// Catches anything else thrown inside the try, such as a null website config or an
			// exception from HttpUtils, and reports a generic request failure.
			result = new Result<List<Grade>>(false, "请求异常");
		}
		return result;
	}
}
