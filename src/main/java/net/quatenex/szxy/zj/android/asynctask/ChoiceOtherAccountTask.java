/*
 * Fetches the other accounts registered under the same registration as the logged-in account and
 * returns them as a list of LoginUser objects. The request carries only the account ID. Each entry
 * of the reply's "users" array becomes one LoginUser holding a name, username, decoded password
 * and head icon. Only JSONException is turned into a Result here. Anything else thrown during the
 * request or the password decoding is not caught in this method.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取同户籍下的其它帐号
 */
public class ChoiceOtherAccountTask extends AbstractTask {

    public ChoiceOtherAccountTask(final Context context, final boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/user/querySameAccountsByAccountId.htm",
                paramsMap, loginedUser.getAccountId());
        // An empty reply stops before parsing and is reported as a connection failure.
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        }

        // 返回数据含有帐号密码，不写入日志

        try {
            JSONObject jsonObj = new JSONObject(json);
            if ("1".equals(jsonObj.getString("success"))) {
                List<LoginUser> otherLoginUserList = new ArrayList<LoginUser>();

                // "users" must be present as an array; if it is missing, getJSONArray throws and
                // the whole reply becomes an error Result.
                JSONArray userArr = jsonObj.getJSONArray("users");
                JSONObject loginUserJsonObj;
                LoginUser loginUser;
                for (int i = 0, len = userArr.length(); i < len; i++) {
                    loginUserJsonObj = userArr.getJSONObject(i);
                    loginUser = new LoginUser();
                    loginUser.setName(loginUserJsonObj.getString("name"));
                    loginUser.setUsername(loginUserJsonObj.getString("username"));
                    // The password arrives encoded and is stored on the LoginUser only after
                    // SecurityUtils.decodeBySelf has decoded it.
                    loginUser.setPassword(SecurityUtils.decodeBySelf(loginUserJsonObj.getString("password")));
                    // headIcon is optional and defaults to an empty string. name, username and
                    // password are required, and any one missing aborts the entire list rather
                    // than skipping that entry.
                    loginUser.setHeadIcon(loginUserJsonObj.has("headIcon") ? loginUserJsonObj.getString("headIcon") : "");

                    otherLoginUserList.add(loginUser);
                }

                // The message is null on success; the payload is a List<LoginUser>, which is empty
                // when the server sends an empty array.
                return new Result(true, null, otherLoginUserList);
            }
            else {
                // A server-side failure carries an empty message; any message the server sent is
                // not read.
                return new Result(false, "");
            }
        }
        catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
