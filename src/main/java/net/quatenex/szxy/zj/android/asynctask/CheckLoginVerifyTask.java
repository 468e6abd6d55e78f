/*
 * Checks a verification code for the logged-in user's phone during login and maps the server's
 * JSON reply to a Result. The account ID, the phone stored on the LoginedUser and the code from
 * the constructor form the POST body. The Result holds only the server's message. Every error path
 * yields a false Result with a fixed message.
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
 * 验证手机号接口
 */
public class CheckLoginVerifyTask extends AbstractTask {
    /**
     * Code entered by the user; it is sent unchanged, with no format check here.
     */
    public String verifyCode;//验证码

    public CheckLoginVerifyTask(final Context context, final boolean showDialog, final String verifyCode) {
        super(context, showDialog);
        this.verifyCode = verifyCode;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());//用户帐户ID
        // The stored phone is sent under the key "username", not "phone", so the LoginedUser must
        // already carry the number being verified.
        paramsMap.put("username", loginedUser.getPhone());//手机号
        paramsMap.put("verifyCode", verifyCode);//验证码

        Result result = null;
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl();

            String json = HttpUtils.requestURLPost(url + "/api/checkLoginVerify.htm", paramsMap, loginedUser.getAccountId());
            if (!Validators.isEmpty(json)) {
                LogUtils.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only "1" is success; the server's message is returned on both outcomes, and
                    // a missing "message" key goes to the JSONException handler.
                    if ("1".equals(jsonObject.getString("success"))) {//1成功 0失败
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
            else {
                result = new Result(false, "连接服务器失败");
            }
        }
        catch (Exception e) {
            // Failures outside JSON parsing, including a LoginedUser without website config, are
            // reported as a generic request error.
            LogUtils.error(e);
            result = new Result(false, "请求异常");
        }

        return result;
    }


}
