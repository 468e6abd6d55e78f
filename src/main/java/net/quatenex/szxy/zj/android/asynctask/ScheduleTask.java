/*
 * Fetches attendance clock records for the account in the first Params element and returns them as
 * a list of Schedule objects inside a Result. The account id is the only form field and also the
 * third argument to the POST helper. A failed connection, a failure flag from the server and JSON
 * errors each become a failed Result carrying a message.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取孩子的考勤打卡信息
 */
public class ScheduleTask extends AbstractTask {
    public ScheduleTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("accountId", loginedUser.getAccountId());
        
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentSchedule.htm";

        String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getAccountId());
        if (StringUtils.isEmpty(responseJsonContent)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug(responseJsonContent);
        
        try {
            JSONObject object = new JSONObject(responseJsonContent);

            boolean success = "1".equals(object.getString("success"));
            // A failed flag must come with a message key; otherwise JSONException replaces it with
            // the generic server-error Result.
            if (!success) {
                String errorMessage = object.getString("message");
                return new Result(false, errorMessage);
            }
            List<Schedule> scheduleList = new ArrayList<Schedule>();
            // The list is read from a second parse of the same reply text, so it sees exactly the
            // data that the flag check used.
            JSONObject scheduleObject = new JSONObject(responseJsonContent);
            JSONArray scheduleListArray = scheduleObject.getJSONArray("objectList");
            int length = scheduleListArray.length();
            for (int i = 0; i < length; i++) {
                // Each array element must be a JSON object, since it is cast before its fields are
                // read.
                JSONObject jsonData = (JSONObject) scheduleListArray.get(i);
                Schedule schedule = new Schedule();
                schedule.setRecordTime(jsonData.getString("recordTime"));
                // ioType is stored as the integer in/out flag; getInt throws JSONException if the
                // key is missing or its value cannot be read as an int.
                schedule.setIoFlag(jsonData.getInt("ioType"));
                scheduleList.add(schedule);
            }
            return new Result(true, null, scheduleList);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
