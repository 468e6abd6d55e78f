/*
 * Requests per-schedule attendance statistics for one class on one date and pairs each returned
 * entry with the Schedule it describes. The constructor fixes the class id, the ordered schedule
 * list and the date. doHttpRequest joins the schedule ids into a comma-separated field, posts it
 * with the account id, and parses each objectList entry's classScheduleDetailList into description
 * and count pairs. Results are matched to schedules by position, so the i-th statistics entry is
 * attached to scheduleList.get(i).
 */
package net.quatenex.szxy.zj.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.zj.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.zj.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinStatisticsTask extends AbstractTask<ArrayList<ClassScheduleStatistic>> {
    private String classId;
    /**
     * Supplies both the ids sent to the server and, by index, the Schedule attached to each
     * returned entry, so its order must match the order in which the server answers.
     */
    private ArrayList<Schedule> scheduleList;
    private String dateStr;

    public KaoqinStatisticsTask(Context context, String classId,
            ArrayList<Schedule> scheduleList, String dateStr, boolean isShowProgress) {
        super(context, isShowProgress);
        this.classId = classId;
        this.scheduleList = scheduleList;
        this.dateStr = dateStr;
    }

    @Override
    protected Result<ArrayList<ClassScheduleStatistic>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());

        // A null class id is replaced with an empty string so the form field is always present.
        // Because the field itself is overwritten, later calls also see "".
        if (classId == null) {
            classId = "";
        }

        // Appends each id followed by a comma, then strips the last character: ids "7" and "9"
        // build "7,9," and become "7,9". An empty list leaves the builder empty and gives "".
        StringBuilder sb = new StringBuilder();
        for (Schedule schedule : scheduleList) {
            sb.append(schedule.getId()).append(",");
        }
        String scheduleIdsStr = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";

        param.put("classId", classId);
        param.put("scheduleIdsStr", scheduleIdsStr);
        param.put("dateStr", dateStr);

        String httpResponse = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
                .getEtohUrl() + "/clazz/getClassEveryScheduleStatistics.htm", param,
                loginedUser.getAccountId());

        if (StringUtils.isEmpty(httpResponse)) {
            return new Result<ArrayList<ClassScheduleStatistic>>(false, "连接服务器失败");
        }

        LogUtils.debug(httpResponse);

        try {
            JSONObject jsonObject = new JSONObject(httpResponse);

            // Only a success value of exactly "1" continues; anything else returns the server's
            // message.
            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result<ArrayList<ClassScheduleStatistic>>(false,
                        jsonObject.getString("message"));
            }

            ArrayList<ClassScheduleStatistic> list = new ArrayList<ClassScheduleStatistic>();

            JSONArray jsonArray = jsonObject.getJSONArray("objectList");
            JSONArray tmJsonArray = null;
            JSONObject tmpJson = null;
            ArrayList<ClassScheduleDetail> classScheduleDetailList;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                tmpJson = jsonArray.getJSONObject(i);
                classScheduleDetailList = new ArrayList<ClassScheduleDetail>();

                // Each entry must carry its own classScheduleDetailList array; an empty array
                // yields a statistic with no details.
                tmJsonArray = tmpJson.getJSONArray("classScheduleDetailList");
                for (int j = 0; j < tmJsonArray.length(); j++) {
                    JSONObject jsonObj = tmJsonArray.getJSONObject(j);
                    // count is read with getString, so it is kept as text in whatever form the
                    // server sent it.
                    classScheduleDetailList.add(new ClassScheduleDetail(jsonObj
                            .getString("description"), jsonObj.getString("count")));
                }

                // Index i links this entry to the schedule sent at the same position in
                // scheduleIdsStr.
                list.add(new ClassScheduleStatistic(scheduleList.get(i),
                        classScheduleDetailList));
            }

            return new Result<ArrayList<ClassScheduleStatistic>>(true, null, list);
        }
        catch (JSONException e) {
            // Any missing key or non-object element ends parsing here, and the generic error
            // Result below is returned.
            LogUtils.error("", e);
        }

        return new Result<ArrayList<ClassScheduleStatistic>>(false, "服务器返回错误");
    }
}
