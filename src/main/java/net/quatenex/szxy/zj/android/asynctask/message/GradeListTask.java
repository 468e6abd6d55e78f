/*
 * Fetches the grades for the logged-in user, each with its classes, and returns them as a Result
 * holding a list of Grade objects. doHttpRequest posts the account id and both charge-teacher
 * flags to the grade-list endpoint. It parses objectGradeList into Grade objects and each nested
 * objectClassList into Clazz objects. Every failure becomes an unsuccessful Result with a
 * stage-specific message.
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

/**
 * 根据用户获取年级列表
 */
public class GradeListTask extends AbstractTask<List<Grade>> {

    public GradeListTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result<List<Grade>> doHttpRequest(Object... params) {
        Result<List<Grade>> result = null;
        // The unchecked cast of params[0] and the account-id read run before the try, so a missing
        // or non-LoginedUser argument throws out of the method.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());
        // Each flag is sent as "true" or "false" through String.valueOf.
        paramMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        paramMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));

        try {
            String resp = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getGradeList2.htm",
                    paramMap, loginedUser.getAccountId());

            // On a null or empty reply no parsing is attempted, and the connection-failure Result
            // is returned.
            if (StringUtils.isEmpty(resp)) {
                result = new Result<List<Grade>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);

                try {
                    JSONObject respJson = new JSONObject(resp);
                    String success = respJson.getString("success");
                    // Only "1" counts as success. Otherwise the reply's message text is returned
                    // as the failure message.
                    if ("1".equals(success)) {
                        List<Grade> objectGradeList = new ArrayList<Grade>();

                        JSONArray jsonArray = respJson.getJSONArray("objectGradeList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject gradeJSONObject = jsonArray.getJSONObject(i);
                            Grade grade = new Grade();
                            grade.setId(gradeJSONObject.getString("gradeId"));
                            grade.setName(gradeJSONObject.getString("gradeName"));

                            // Each grade gets a fresh class list. For example, grade g1 with
                            // classes c1 and c2 and grade g2 with none give two Grades, in server
                            // order, with 2 and 0 classes.
                            List<Clazz> classList = new ArrayList<Clazz>();
                            // objectClassList must exist on every grade, even if it is empty. A
                            // missing key throws JSONException and fails the whole reply.
                            JSONArray classList2JSONArray = gradeJSONObject
                                    .getJSONArray("objectClassList");
                            for (int j = 0; j < classList2JSONArray.length(); j++) {
                                JSONObject clazzJSONObject = classList2JSONArray.getJSONObject(j);

                                Clazz clazz = new Clazz();
                                clazz.setId(clazzJSONObject.getString("classId"));
                                clazz.setName(clazzJSONObject.getString("className"));

                                classList.add(clazz);
                            }
                            grade.setClassList(classList);

                            objectGradeList.add(grade);
                        }
                        result = new Result<List<Grade>>(true, null, objectGradeList);
                    } else {
                        // 失败
                        String message = respJson.getString("message");
                        result = new Result<List<Grade>>(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    // Missing keys at either level end here, so one bad grade or class discards
                    // every grade already parsed.
                    result = new Result<List<Grade>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Other exceptions, from the network call or a null website config, become the generic
            // request-error Result.
            result = new Result<List<Grade>>(false, "请求异常");
        }
        return result;
    }
}
