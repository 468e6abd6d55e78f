/*
 * Loads the user's personal class-notice templates and returns their text as a Result holding a
 * list of strings. doHttpRequest posts only the account id, reads objectList from the reply and
 * keeps the content field of each entry, in server order. Every failure becomes an unsuccessful
 * Result, with separate messages for no reply, a server refusal, bad JSON and any other exception.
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
 * 班级信息模板
 */
public class ClassNoticeTemplateTask extends AbstractTask<List<String>> {

    public ClassNoticeTemplateTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result<List<String>> doHttpRequest(Object... params) {
        Result<List<String>> result = null;
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramMap = new HashMap<String, String>();
        // Only the account id is sent, and it is also passed as the third argument of the post.
        paramMap.put("accountId", loginedUser.getAccountId());

        try {
            String resp = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/message/getPersonalNoticeTemplateList.htm", paramMap,
                    loginedUser.getAccountId());

            if (StringUtils.isEmpty(resp)) {
                result = new Result<List<String>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);
                try {
                    JSONObject respJson = new JSONObject(resp);

                    String success = respJson.getString("success");
                    if ("1".equals(success)) {
                        List<String> jsonObjectObjectClassList = new ArrayList<String>();

                        JSONArray jsonObjectObjectClassListJsonArray = respJson
                                .getJSONArray("objectList");
                        // The length is read once before the loop; the array is not changed while
                        // it is walked.
                        int len = jsonObjectObjectClassListJsonArray.length();
                        for (int i = 0; i < len; i++) {
                            // The plain cast means a non-object element throws ClassCastException,
                            // not JSONException. It therefore ends in the generic request-error
                            // Result rather than the data-error one.
                            JSONObject jsonObject = (JSONObject) jsonObjectObjectClassListJsonArray
                                    .get(i);

                            // Only content is kept. For example, [{"content":"A"},{"content":"B"}]
                            // gives ["A","B"], and an entry lacking content fails the whole list.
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
