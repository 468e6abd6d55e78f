/*
 * Posts a reply to a colleague message: the account id, the target message id, the reply content
 * and a title go to replyColleagueMessage, and the server's message text comes back in the Result.
 * Success and failure both carry the server's message string, so callers tell them apart only by
 * the boolean flag.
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

public class ReplyColleagueMessageTask extends AbstractTask<String>
{
	public ReplyColleagueMessageTask(Context context,boolean openDialog)
	{
		super(context, openDialog);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params)
	{
		// The argument order is fixed: user, message id, content, title. The casts run outside the
		// try, so a wrong type or too few arguments throws to the caller.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String messageId = (String) params[1];
		String content = (String) params[2];
		String title = (String) params[3];
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("accountId", loginedUser.getAccountId());
		paramValues.put("messageId", messageId);
		paramValues.put("content", content);
		paramValues.put("title", title);
		Result<String> result = null;
		try
		{
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/replyColleagueMessage.htm";
			String json = HttpUtils.requestURLPost(url, paramValues, loginedUser.getAccountId());
			// A null or empty reply becomes a connection-failure result without any parsing.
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
						// Even on success the message key is required; a reply that lacks it
						// throws JSONException and is reported as a data error.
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
			// Any other exception in the try, such as a null website config, yields the generic
			// request-failure result.
			result = new Result<String>(false, "请求异常");
		}
		return result;
	}
}
