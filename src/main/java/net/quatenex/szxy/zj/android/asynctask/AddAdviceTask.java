/*
 * Sends a feedback text for the logged-in account to the server and turns the JSON reply into a
 * Result. The caller passes the LoginedUser as the first Params object. Its account ID and base
 * URL are combined with the content given to the constructor to build the POST. The reply's
 * success flag picks the outcome, and the server's message is passed through. Every failure path
 * returns a false Result with a fixed message instead of throwing.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class AddAdviceTask extends AbstractTask {
    /**
     * Feedback text fixed at construction; it is sent as given, with no emptiness check here.
     */
    private String content;

    public AddAdviceTask(final Context context, final String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must hold a LoginedUser; it supplies both the account ID and the base URL.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        paramsMap.put("content", content);

        Result result = null;
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl();

            String json = HttpUtils.requestURLPost(url + "/system/addAdvice.htm", paramsMap, loginedUser
                    .getAccountId());
            // An empty reply is reported as a connection failure, kept apart from a reply that
            // arrives but does not parse.
            if (Validators.isEmpty(json)) {
                result = new Result(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only the string "1" counts as success; both branches read "message", so a
                    // reply without it falls into the JSONException handler even when success is
                    // "1".
                    if ("1".equals(jsonObject.getString("success"))) {
                        result = new Result(true, jsonObject.getString("message"));
                    }
                    else {
                        result = new Result(false, jsonObject.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            LogUtils.error(e);
            // Anything else thrown while building the URL or posting, such as a LoginedUser
            // without website config, ends here as a generic request error.
            result = new Result(false, "请求异常");
        }

        return result;
    }
}
