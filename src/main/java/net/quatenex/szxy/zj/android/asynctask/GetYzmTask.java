/*
 * Asks the server to send a verification code to the logged-in user's phone and reports only
 * whether that worked. The phone number of the LoginedUser in the first Params element is the
 * single form field and also the third argument to the POST helper. The reply carries nothing
 * beyond the success flag and an optional message.
 */
package net.quatenex.szxy.zj.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYzmTask extends AbstractTask {
    public GetYzmTask(Context context) {
        super(context);
    }
    
    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramValue = new HashMap<String, String>();
        paramValue.put("phone", loginedUser.getPhone());
        
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/sendVerifyCode.htm";
        String responseJsonContent = HttpUtils.requestURLPost(url, paramValue, loginedUser.getPhone());
        if (StringUtils.isEmpty(responseJsonContent)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", responseJsonContent);
        try {
            JSONObject object = new JSONObject(responseJsonContent);

            boolean success = "1".equals(object.getString("success"));
            String errorMessage = "";
            // Unlike the sibling tasks, a missing message key is tolerated here, and the failure
            // Result then carries an empty string.
            if (!success) {
                if (object.has("message")) {
                    errorMessage = object.getString("message");
                }
                return new Result(false, errorMessage);
            }
            
            // Success carries an empty string as its payload rather than null.
            return new Result(true, null, "");
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
