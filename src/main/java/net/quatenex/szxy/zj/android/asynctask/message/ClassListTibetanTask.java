/*
 * Fetches the user's Tibetan-language classes and returns them as a Result holding a list of Clazz
 * objects. It sends the same three form fields as ClassListTask and reads the same reply shape,
 * objectClassList entries with classId and className; only the endpoint path differs. Nothing
 * escapes doHttpRequest from inside its try. Each failure path becomes a Result whose success flag
 * is false and whose message says which stage failed.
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
 * 根据用户获取藏语班级列表
 */
public class ClassListTibetanTask extends AbstractTask<List<Clazz>> {

    public ClassListTibetanTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params) {
        Result<List<Clazz>> result = null;
        // The first argument is cast unchecked and used before the try, so passing anything but a
        // LoginedUser throws out of this method.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());
        // String.valueOf turns each flag into "true" or "false". For example, a grade head teacher
        // who leads no class sends isGradeChargeTeacherStr=true and isClassChargeTeacherStr=false.
        paramMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));

        try {
            String resp = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getTibetanClassList.htm",
                    paramMap, loginedUser.getAccountId());

            // StringUtils.isEmpty is true for both null and "", so either one gives the
            // connection-failure Result.
            if (StringUtils.isEmpty(resp)) {
                result = new Result<List<Clazz>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);
                try {
                    JSONObject respJson = new JSONObject(resp);

                    String success = respJson.getString("success");
                    // Anything other than the string "1" is treated as a server-side refusal, and
                    // its text comes from the message key.
                    if ("1".equals(success)) {
                        List<Clazz> jsonObjectObjectClassList = new ArrayList<Clazz>();

                        JSONArray jsonObjectObjectClassListJsonArray = respJson
                                .getJSONArray("objectClassList");
                        for (int i = 0; i < jsonObjectObjectClassListJsonArray.length(); i++) {
                            JSONObject jsonObject = jsonObjectObjectClassListJsonArray
                                    .getJSONObject(i);

                            Clazz clazz = new Clazz();
                            clazz.setId(jsonObject.getString("classId"));
                            clazz.setName(jsonObject.getString("className"));

                            jsonObjectObjectClassList.add(clazz);
                        }
                        // Success carries a null message and the parsed list as its data.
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
            result = new Result<List<Clazz>>(false, "请求异常");
        }
        return result;
    }
}
