/*
 * Changes the logged-in account's password and checks the change against a verification code. The
 * code and the new password are given to the constructor and kept in fields, while the LoginedUser
 * comes from the first Params element when the task runs. All three values are posted together
 * with the account id, and the server's flag and message are passed back unchanged.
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

public class ModifyPasswordTask extends AbstractTask {
    /**
     * Read only in doHttpRequest; the constructor sets them once, but because they are public they
     * can be replaced before the task runs.
     */
    public String verifyCode;
    public String newPassword;

    public ModifyPasswordTask(Context context, boolean showProgressDialog, String verifyCode, String newPassword) {
        super(context, showProgressDialog);
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
    }
    
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("accountId", loginedUser.getAccountId());
        paramValue.put("newPassword", newPassword);
        paramValue.put("verifyCode", verifyCode);
        
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/modifyPasswordByVerifyCode.htm";
            String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getAccountId());
            if (Validators.isEmpty(responseJsonContent)) {
                return new Result(false, "连接服务器失败");
            }
            
            LogUtils.debug(responseJsonContent);
            try {
                JSONObject object = new JSONObject(responseJsonContent);

                boolean success = "1".equals(object.getString("success"));
                // message is read before the flag is checked, so it is required in both outcomes;
                // without it, even a successful change is reported as a parse error.
                String message = object.getString("message");
                if(success) {
                    // Both branches pass the server's message through, so the caller gets text to
                    // show on success as well as on failure.
                    return new Result(true, message);
                } else {
                    return new Result(false, message);
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                return new Result(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result(false, "请求异常");
        }
    }
}
