/*
 * Fetches the classes returned for the logged-in account by the getClassteacherClasses endpoint
 * and turns them into Clazz objects. doHttpRequest posts the account id and treats an empty reply
 * as a connection failure. It then reads the JSON envelope and returns either the server's message
 * on failure or a successful Result holding one Clazz per objectList entry.
 */
package net.quatenex.szxy.zj.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTask extends AbstractTask<ArrayList<Clazz>> {

    public ClassTask(Context context, boolean isShowProgress) {
        super(context, isShowProgress);
    }

    @Override
    protected Result<ArrayList<Clazz>> doHttpRequest(Object... params) {
        // The first parameter must be the logged-in user. Its account id is both the form field
        // and the third argument to the POST, and its website config supplies the base URL.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());
        String httpResponse = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/clazz/getClassteacherClasses.htm", param, loginedUser.getAccountId());

        // StringUtils.isEmpty is true for both null and "", so either reply ends here with the
        // connection-failure message.
        if (StringUtils.isEmpty(httpResponse)) {
            return new Result<ArrayList<Clazz>>(false, "连接服务器失败");
        }

        LogUtils.debug(httpResponse);

        try {
            JSONObject jsonObject = new JSONObject(httpResponse);

            // Only a success value of exactly "1" continues; anything else returns the server's
            // own message text.
            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result<ArrayList<Clazz>>(false, jsonObject.getString("message"));
            }

            ArrayList<Clazz> list = new ArrayList<Clazz>();

            JSONArray jsonArray = jsonObject.getJSONArray("objectList");
            JSONObject tmpJson = null;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                tmpJson = (JSONObject) jsonArray.get(i);
                // Entries keep objectList order, and an empty array still gives a successful
                // Result with an empty list.
                list.add(new Clazz(tmpJson.getString("classId"), tmpJson.getString("className")));
            }

            return new Result<ArrayList<Clazz>>(true, null, list);
        }
        catch (JSONException e) {
            // A missing key or malformed JSON lands here and falls through to the generic
            // data-error Result below, so a partly built list is never returned.
            LogUtils.error("", e);
        }

        return new Result<ArrayList<Clazz>>(false, "服务器返回数据错误");
    }

}
