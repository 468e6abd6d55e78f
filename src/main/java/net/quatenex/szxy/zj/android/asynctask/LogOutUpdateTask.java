/*
 * Tells the server that the current login session has ended by sending the account id and
 * login-log id of the LoginedUser passed as the first raw argument. Like ImeiTask, it extends the
 * library's generic AbstractTask directly. It returns a Result with no payload whose flag and
 * message follow the server reply.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出系统后台交互
 */
public class LogOutUpdateTask extends com.selmelia.andframe.bigapple.asynctask.AbstractTask<Object> {
    public LogOutUpdateTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        
        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("accountId", loginedUser.getAccountId());
        paramValue.put("logId", loginedUser.getLogId());
        
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/updateLoginLog.htm";
            String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getAccountId());
            if (Validators.isEmpty(responseJsonContent)) {
                return new Result<Object>(false, "连接服务器失败");
            }
            
            LogUtils.debug(responseJsonContent);
            try {
                JSONObject object = new JSONObject(responseJsonContent);
                
                // On failure the server's message is passed through; a reply without message
                // raises JSONException and becomes the parse-error Result instead.
                boolean success = "1".equals(object.getString("success"));
                if(success) {
                    return new Result<Object>(true, null);
                } else {
                    return new Result<Object>(false, object.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                return new Result<Object>(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }
}
