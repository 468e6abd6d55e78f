/*
 * Reports the device IMEI for the logged-in account and user to the server and returns only
 * whether the server accepted it. It subclasses the library's generic AbstractTask directly
 * instead of the Params-based base, so the first raw argument itself must be the LoginedUser. The
 * account id, user id and IMEI go out as form fields, and the account id is also the third
 * argument to the POST helper.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * imei后台交互
 */
public class ImeiTask extends com.selmelia.andframe.bigapple.asynctask.AbstractTask<Object> {
    public ImeiTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected net.quatenex.szxy.zj.android.entity.Result<Object> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        
        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("accountId", loginedUser.getAccountId());
        paramValue.put("userId", loginedUser.getUserId());
        paramValue.put("imei", loginedUser.getImei());
        
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/imei/saveImeiExtract.htm";
            String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getAccountId());
            // An empty reply is reported as a connection failure before any parsing is tried.
            if (Validators.isEmpty(responseJsonContent)) {
                return new net.quatenex.szxy.zj.android.entity.Result<Object>(false, "连接服务器失败");
            }
            
            LogUtils.debug(responseJsonContent);
            try {
                JSONObject object = new JSONObject(responseJsonContent);
                
                boolean success = "1".equals(object.getString("success"));
                // The Result is built from the flag alone with a null message, so a refusal by the
                // server gives the caller no reason text.
                return new net.quatenex.szxy.zj.android.entity.Result<Object>(success, null);
            } catch (JSONException e) {
                LogUtils.error(e);
                return new net.quatenex.szxy.zj.android.entity.Result<Object>(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new net.quatenex.szxy.zj.android.entity.Result<Object>(false, "请求异常");
        }
    }
}
