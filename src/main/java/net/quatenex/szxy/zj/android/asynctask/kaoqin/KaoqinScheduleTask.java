/*
 * Loads the schedule entries for one day from the getAppointDayScheduleRecord endpoint, using the
 * date given at construction. doHttpRequest posts the account id and that date, then maps each
 * objectList item to a Schedule built from scheduleId and scheduleName. An empty reply, a success
 * value other than "1", or a JSON parsing error each yields a failed Result with a message instead
 * of a list.
 */
package net.quatenex.szxy.zj.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinScheduleTask extends AbstractTask<ArrayList<Schedule>> {
    /**
     * Sent unchanged as the dateStr form field; the code applies no date format of its own.
     */
    private String dateStr;

    public KaoqinScheduleTask(Context context, String dateStr) {
        // Uses the single-argument superclass constructor, unlike the other tasks here, which pass
        // an isShowProgress flag.
        super(context);
        this.dateStr = dateStr;
    }

    @Override
    protected Result<ArrayList<Schedule>> doHttpRequest(Object... params) {
        // The first execution parameter must be the logged-in user, which supplies the account id
        // and the base URL.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        param.put("dateStr", dateStr);

        String httpResponse = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
                .getEtohUrl() + "/clazz/getAppointDayScheduleRecord.htm", param,
                loginedUser.getAccountId());

        if (StringUtils.isEmpty(httpResponse)) {
            return new Result<ArrayList<Schedule>>(false, "连接服务器失败");
        }

        LogUtils.debug(httpResponse);

        try {
            JSONObject jsonObject = new JSONObject(httpResponse);

            // Only a success value of exactly "1" goes on to parsing; otherwise the server's
            // message becomes the failure text.
            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result<ArrayList<Schedule>>(false, jsonObject.getString("message"));
            }

            ArrayList<Schedule> list = new ArrayList<Schedule>();

            JSONArray jsonArray = jsonObject.getJSONArray("objectList");
            JSONObject tmpJson = null;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                tmpJson = (JSONObject) jsonArray.get(i);
                // A missing scheduleId or scheduleName in any entry throws JSONException, which
                // aborts the whole parse and leads to the generic error below.
                list.add(new Schedule(tmpJson.getString("scheduleId"), tmpJson
                        .getString("scheduleName")));
            }

            return new Result<ArrayList<Schedule>>(true, null, list);
        }
        catch (JSONException e) {
            LogUtils.error("", e);
        }

        return new Result<ArrayList<Schedule>>(false, "服务器返回错误");
    }

}
