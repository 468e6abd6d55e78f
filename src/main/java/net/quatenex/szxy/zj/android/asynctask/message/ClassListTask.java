/*
 * Fetches the classes for the logged-in user and converts the server's JSON reply into a Result
 * holding a list of Clazz objects. doHttpRequest posts the account id and the two charge-teacher
 * flags to the class-list endpoint under the base URL from the user's website config. It then maps
 * every outcome to a Result instead of throwing. An empty reply, a server-reported failure,
 * malformed data and any other exception each get their own failure message.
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
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据用户获取班级列表
 */
public class ClassListTask extends AbstractTask<List<Clazz>> {

    public ClassListTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params) {
        Result<List<Clazz>> result = null;
        // params[0] must be a LoginedUser. This cast and the account-id read sit outside the try,
        // so a wrong argument is thrown to the caller rather than becoming a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());
        // Booleans are sent as the text "true" or "false".
        paramMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));

        try {
            String resp = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getClassList2.htm",
                    paramMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(resp)) {
                result = new Result<List<Clazz>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);
                try {
                    JSONObject respJson = new JSONObject(resp);

                    String success = respJson.getString("success");
                    // Only the exact string "1" means success. A missing success key throws
                    // JSONException and ends in the data-error Result.
                    if ("1".equals(success)) {
                        List<Clazz> jsonObjectObjectClassList = new ArrayList<Clazz>();

                        JSONArray jsonObjectObjectClassListJsonArray = respJson
                                .getJSONArray("objectClassList");
                        // An empty objectClassList yields a successful empty list. A missing
                        // classId or className on any entry discards the whole list.
                        for (int i = 0; i < jsonObjectObjectClassListJsonArray.length(); i++) {
                            JSONObject jsonObject = jsonObjectObjectClassListJsonArray
                                    .getJSONObject(i);

                            Clazz clazz = new Clazz();
                            clazz.setId(jsonObject.getString("classId"));
                            clazz.setName(jsonObject.getString("className"));

                            jsonObjectObjectClassList.add(clazz);
                        }
                        result = new Result<List<Clazz>>(true, null, jsonObjectObjectClassList);
                    } else {
                        // 失败
                        String message = respJson.getString("message");
                        result = new Result<List<Clazz>>(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<Clazz>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any other failure inside the try ends here, such as an exception from the post or a
            // null website config.
            result = new Result<List<Clazz>>(false, "请求异常");
        }
        return result;
    }
}
