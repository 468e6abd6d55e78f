/*
 * Sends a notice to one or more classes by posting the account id, a class-id string, an SMS
 * signature, the content and a save-as-template flag to sendClassNotice. The server's message text
 * comes back as the Result, and failures inside the try become an unsuccessful Result with a fixed
 * message.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendClassNoticeTask extends AbstractTask<String>
{
	public SendClassNoticeTask(Context context, boolean openDialog)
	{
		super(context, openDialog);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params)
	{
		// The arguments are positional: user, class ids, SMS signature, content, save flag. Each
		// cast runs outside the try, so a mismatch throws to the caller.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String classIds = (String) params[1];
		String smsSign = (String) params[2];
		String content = (String) params[3];
		Boolean isSaveTemplate = (Boolean) params[4];
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("accountId", loginedUser.getAccountId());
		// The class ids travel as one string under classIdsStr, unchanged.
		paramValues.put("classIdsStr", classIds);
		paramValues.put("smsSign", smsSign);
		paramValues.put("content", content);
		// isSaveTemplate must not be null: toString runs outside the try, so null throws
		// NullPointerException. Boolean.TRUE is sent as "true".
		paramValues.put("isSaveTemplateStr", isSaveTemplate.toString());
		Result<String> result = null;
		try
		{
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendClassNotice.htm";
			String json = HttpUtils.requestURLPost(url, paramValues, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json))
			{
				result = new Result<String>(false, "连接服务器失败");
			}
			else
			{
				LogUtils.debug(json);
				try
				{
					JSONObject obj = new JSONObject(json);
					if ("1".equals(obj.getString("success")))
					{
						// On success the message key is still required; without it the reply is
						// reported as a data error.
						result = new Result<String>(true, obj.getString("message"));
					}
					else
					{
						result = new Result<String>(false, obj.getString("message"));
					}
				}
				catch (JSONException e)
				{
					LogUtils.error(e);
					result = new Result<String>(false, "服务器返回数据错误");
				}
			}
		}
		catch (Exception e)
		{
			// Remaining exceptions inside the try, such as a null website config, are reported as
			// a generic request failure.
			result = new Result<String>(false, "请求异常");
		}
		return result;
	}
}
