/*
 * Loads the user's personal daily-performance message templates and returns their text as a Result
 * holding a list of strings. It reads the same reply shape as ClassNoticeTemplateTask, objectList
 * entries with a content field, but from its own endpoint. Each outcome maps to a Result: the
 * template list on success, otherwise a failed Result naming the stage that broke.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每天表现信息模板
 */
public class DailyPerformanceTemplateTask extends AbstractTask<List<String>> {

    public DailyPerformanceTemplateTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result<List<String>> doHttpRequest(Object... params) {
        Result<List<String>> result = null;
        // Only the first argument is read, and it must be a LoginedUser. The cast sits outside the
        // try, so a mismatch propagates to the caller.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());

        try {
            String resp = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/message/getPersonalDailyPerfomanceTemplatesList.htm", paramMap,
                    loginedUser.getAccountId());

            // A null or empty reply skips parsing entirely and reports the connection-failure
            // message.
            if (StringUtils.isEmpty(resp)) {
                result = new Result<List<String>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);
                try {
                    JSONObject respJson = new JSONObject(resp);

                    String success = respJson.getString("success");
                    // Success is the exact string "1". On any other value the reply must still
                    // carry a message key, or the data-error Result is returned.
                    if ("1".equals(success)) {
                        List<String> jsonObjectObjectClassList = new ArrayList<String>();

                        JSONArray jsonObjectObjectClassListJsonArray = respJson
                                .getJSONArray("objectList");
                        int len = jsonObjectObjectClassListJsonArray.length();
                        for (int i = 0; i < len; i++) {
                            // Elements are cast directly, so a non-object element raises
                            // ClassCastException. The outer handler catches it as a generic
                            // request error rather than a data error.
                            JSONObject jsonObject = (JSONObject) jsonObjectObjectClassListJsonArray
                                    .get(i);

                            jsonObjectObjectClassList.add(jsonObject.getString("content"));
                        }
                        result = new Result<List<String>>(true, null, jsonObjectObjectClassList);
                    } else {
                        // 失败
                        String message = respJson.getString("message");
                        result = new Result<List<String>>(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<String>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<List<String>>(false, "请求异常");
        }
        return result;
    }
}
