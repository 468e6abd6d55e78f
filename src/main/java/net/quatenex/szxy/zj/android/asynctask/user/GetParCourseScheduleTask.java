/*
 * Fetches the current week's course schedule for a parent or student account and turns it into a
 * list of CourseInfo entries. doHttpRequest posts the account id to the site's Etoh base URL and
 * then sorts the reply into one of four outcomes. An empty reply, a success flag other than "1",
 * or JSON that cannot be read each give a failed Result with a message. A good reply gives a
 * successful Result carrying the list.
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
 * 学生课表
 */
public class GetParCourseScheduleTask extends AbstractTask {

    public GetParCourseScheduleTask(Context context, boolean needProgressDialog) {
        super(context, needProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must wrap the LoginedUser. Its account id is both the only form field and the
        // third argument to requestURLPost, and its website config supplies the base URL.
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("accountId", user.getAccountId());

        String responseJson = HttpUtils.requestURLPost(
                user.getWebsiteConfig().getEtohUrl()
                        + "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm", pairs, user.getAccountId());
        // StringUtils.isEmpty is true for both null and "", so either case counts as a connection
        // failure rather than a parse error.
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(responseJson);
            try {
                JSONObject responseJsonObject = new JSONObject(responseJson);
                String resultStatus = responseJsonObject.getString("success");
                // success is read as a string and compared with "1". Any other value, for example
                // "0", returns the server's message field as the failure text.
                if ("1".equals(resultStatus)) {
                    List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
                    JSONObject jsonObject = new JSONObject(responseJson);
                    JSONArray jsonArray = jsonObject.getJSONArray("objectList");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);
                        // Every entry needs dayOfweek, section and subjectName, or
                        // getInt/getString throws JSONException and the whole schedule fails. The
                        // fourth argument is always empty here, and teacherName falls back to ""
                        // when absent.
                        CourseInfo courseInfo = new CourseInfo(jo.getInt("dayOfweek"), jo.getInt("section"), jo
                                .getString("subjectName"), 
                                "",
                                jo.has("teacherName") ? jo.getString("teacherName") : "");
                        courseInfos.add(courseInfo);
                    }
                    // The message is null on success. The list is empty when objectList has no
                    // entries.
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
