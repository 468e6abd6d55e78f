/*
 * Asks the server, before a full login, whether the given credentials need extra steps: binding a
 * phone, verifying, or changing the password. Unlike the other tasks, the account ID and password
 * come from the constructor. The LoginedUser in params[0] supplies only the base URL. On success
 * the three flags are packed into a CheckLogin object and returned as the Result payload with an
 * empty message. On failure only the server's message is returned.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.CheckLogin;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查是否为触发登录的接口
 */
public class CheckLoginTask extends AbstractTask {
    public String accountId;//用户帐号
    public String password;//密码
    /**
     * May be empty; an empty value is replaced by a generated ID when the request is built.
     */
    public String imei;//设备ID

    public CheckLoginTask(final Context context, final boolean showDialog, final String accountId, final String password, final String imei) {
        super(context, showDialog);
        this.accountId = accountId;
        this.password = password;
        this.imei = imei;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);//用户帐户ID
        paramsMap.put("password", password);//密码
        // The generated ID is not stored back into imei, so every request made with an empty imei
        // sends a freshly created ID.
        paramsMap.put("imei", Validators.isEmpty(imei) ? UUIDUtils.createId() : imei);//设备ID

        Result result = null;
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl();

            // Uses the constructor's accountId, not the LoginedUser's, both in the body and as the
            // third argument.
            String json = HttpUtils.requestURLPost(url + "/api/checkLogin.htm", paramsMap, accountId);
            if (!Validators.isEmpty(json)) {
                LogUtils.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if ("1".equals(jsonObject.getString("success"))) {//1成功 0失败
                        // All three flags are required; if any is missing or not readable as a
                        // boolean, getBoolean throws and the whole reply becomes a data-error
                        // Result.
                        CheckLogin user = new CheckLogin();
                        user.setNeedBind(jsonObject.getBoolean("needBind"));//true-需要绑定
                        user.setNeedValidate(jsonObject.getBoolean("needValidate"));//true-需要验证
                        user.setNeedModify(jsonObject.getBoolean("needModify"));//true-需要修改密码
                        // The message is empty on success; callers read the three flags from the
                        // CheckLogin payload.
                        result = new Result(true, "", user);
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
            LogUtils.error(e);
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
