/*
 * Retrieves the current month's attendance records for the logged-in account from the
 * getParStuCurrentMonthSchedule endpoint. For each day in objectList it reads the student name,
 * the date string and a recordList, building one ScheduleRecordDetail per record. The label for
 * each record depends on schoolSwipeCardType. With "1" the server's scheduleType text is used as
 * is, and with "0" the numeric ioType is mapped to a fixed label through IoTypeEnum. Each day
 * becomes a DayScheduleRecord, and any failure returns a Result that carries a message instead.
 */
package net.quatenex.szxy.zj.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zj.android.entity.kaoqin.IoTypeEnum;
import net.quatenex.szxy.zj.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParStudentMonthRecordTask extends
        AbstractTask<ArrayList<DayScheduleRecord>> {

    public ParStudentMonthRecordTask(Context context, boolean isShowProgress) {
        super(context, isShowProgress);
    }

    @Override
    protected Result<ArrayList<DayScheduleRecord>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());

        String httpResponse = HttpUtils.requestURLPost(loginedUser
                .getWebsiteConfig().getEtohUrl()
                + "/schedule/getParStuCurrentMonthSchedule.htm", param,
                loginedUser.getAccountId());

        if (StringUtils.isEmpty(httpResponse)) {
            return new Result<ArrayList<DayScheduleRecord>>(false, "连接服务器失败");
        }

        LogUtils.debug(httpResponse);

        try {
            JSONObject jsonObject = new JSONObject(httpResponse);

            // Only a success value of exactly "1" continues; otherwise the server's message is
            // returned.
            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result<ArrayList<DayScheduleRecord>>(false,
                        jsonObject.getString("message"));
            }

            ArrayList<DayScheduleRecord> list = new ArrayList<DayScheduleRecord>();

            JSONArray jsonArray = jsonObject.getJSONArray("objectList");
            JSONObject tmpJson = null;
            JSONObject jsonObj;
            ArrayList<ScheduleRecordDetail> recordDetailList;
            JSONArray ja;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                // A fresh detail list for each day keeps records from one day out of another day's
                // DayScheduleRecord.
                recordDetailList = new ArrayList<ScheduleRecordDetail>();
                tmpJson = jsonArray.getJSONObject(i);

                // This value is read per day, so different days in one reply can be parsed in
                // different modes.
                String swipeCardType = tmpJson.getString("schoolSwipeCardType");
                String recordDateStr = tmpJson.getString("recordDateStr");
                String stuName = tmpJson.getString("stuName");

                ja = tmpJson.getJSONArray("recordList");
                //按学校刷卡方式解析记录："1"取scheduleType，"0"按ioType转换
                if ("1".equals(swipeCardType)) {
                    for (int j = 0; j < ja.length(); j++) {
                        jsonObj = ja.getJSONObject(j);
                        recordDetailList.add(new ScheduleRecordDetail(jsonObj
                                .getString("recordTimeStr"), jsonObj
                                .getString("scheduleType")));
                    }
                }
                else if ("0".equals(swipeCardType)) {
                    for (int j = 0; j < ja.length(); j++) {
                        jsonObj = ja.getJSONObject(j);
                        // getInt throws JSONException if ioType is absent or not numeric, and that
                        // aborts the whole parse.
                        int ioType = jsonObj.getInt("ioType");
                        // Starts empty, so an ioType that matches none of OUT, IN or ADAPT is
                        // still recorded, but with a blank label.
                        String ioTypeStr = "";
                        if (ioType == IoTypeEnum.OUT.getValue()) {
                            ioTypeStr = "离校";
                        }
                        else if (ioType == IoTypeEnum.IN.getValue()) {
                            ioTypeStr = "进校";
                        }
                        else if (ioType == IoTypeEnum.ADAPT.getValue()) {
                            ioTypeStr = "均可";
                        }

                        recordDetailList.add(new ScheduleRecordDetail(jsonObj
                                .getString("recordTimeStr"), ioTypeStr));
                    }
                }

                // For a swipe card type other than "1" or "0", recordList is read but never
                // iterated, and the day is added with an empty detail list.
                list.add(new DayScheduleRecord(stuName, recordDateStr,
                        recordDetailList));
            }

            return new Result<ArrayList<DayScheduleRecord>>(true, null, list);
        } catch (JSONException e) {
            // Missing keys or wrong value types anywhere in the reply end up here and fall through
            // to the generic error Result.
            LogUtils.error("", e);
        }

        return new Result<ArrayList<DayScheduleRecord>>(false, "服务器返回错误");
    }

}
