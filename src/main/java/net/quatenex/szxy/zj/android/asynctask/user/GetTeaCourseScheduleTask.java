/*
 * Fetches the current week's course schedule for a teacher account and maps it to CourseInfo
 * entries. The flow is the same post, empty check, success-flag check and JSON walk as the
 * parent/student schedule, against a different endpoint. Each entry here carries the class name,
 * and the teacher name is left blank.
 */
package net.quatenex.szxy.zj.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.CourseInfo;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取老师课表
 */
public class GetTeaCourseScheduleTask extends AbstractTask {

    public GetTeaCourseScheduleTask(Context context, boolean needProgressDialog) {
        super(context, needProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser. Its account id is sent as the form field and also
        // passed as the third argument to requestURLPost.
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("accountId", user.getAccountId());

        String responseJson = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl()
                        + "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm", pairs, user.getAccountId());
        // A null or empty body counts as a connection failure.
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(responseJson);
            try {
                JSONObject responseJsonObject = new JSONObject(responseJson);
                String resultStatus = responseJsonObject.getString("success");
                // Only the string "1" counts as success. Otherwise the server's message field
                // becomes the failure text.
                if ("1".equals(resultStatus)) {
                    List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    JSONArray jsonArray = jsonObject.getJSONArray("objectList");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        // dayOfweek, section, subjectName and className are all required. A
                        // missing key throws JSONException, so one bad entry fails the whole
                        // schedule with "服务器返回错误".
                        CourseInfo courseInfo = new CourseInfo(jo.getInt("dayOfweek"), jo.getInt("section"), jo
                                .getString("subjectName"), jo.getString("className"), "");
                        courseInfos.add(courseInfo);
                    }
                    // The message is null on success. An empty objectList yields an empty list.
                    return new Result(true, null, courseInfos);
                } else {
                    return new Result(false, responseJsonObject.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                return new Result(false, "服务器返回错误");
            }
        }
    }
}
