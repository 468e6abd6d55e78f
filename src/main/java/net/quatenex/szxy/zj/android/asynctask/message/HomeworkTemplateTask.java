/*
 * Loads the logged-in account's saved homework template texts. It posts the account id to the
 * personal template list endpoint and collects the content field of each entry in objectList,
 * keeping the server's order. The reply goes through the same success-flag and fixed-message
 * handling as the other message tasks, and the result is a Result holding a list of strings.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkTemplateTask extends AbstractTask<List<String>>
{
	public HomeworkTemplateTask(Context context, boolean openDialog)
	{
		super(context, openDialog);
	}

	@Override
	protected Result<List<String>> doHttpRequest(Object... params)
	{
		// params[0] must be a LoginedUser; the cast runs outside the try, so a bad argument throws
		// to the caller.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("accountId", loginedUser.getAccountId());
		Result<List<String>> result = null;
		try
		{
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getPersonalHomeworkTemplatesList.htm";
			String json = HttpUtils.requestURLPost(url, paramValues, loginedUser.getAccountId());
			if (StringUtils.isEmpty(json))
			{
				result = new Result<List<String>>(false, "连接服务器失败");
			}
			else
			{
				LogUtils.debug(json);
				try
				{
					JSONObject obj = new JSONObject(json);
					if ("1".equals(obj.getString("success")))
					{
						List<String> datas = new ArrayList<String>();
						JSONArray array = obj.getJSONArray("objectList");
						// Each template keeps its array position, so list index i holds the
						// content of objectList[i].
						int len = array.length();
						for (int i = 0; i < len; i++)
						{
							// When an entry is not an object, the explicit cast throws
							// ClassCastException rather than JSONException. That case skips the
							// data-error catch and ends in the outer catch as a request failure.
							JSONObject innerObj = (JSONObject) array.get(i);
							String content = innerObj.getString("content");
							datas.add(content);
						}
						// A null message together with the list marks success; an empty objectList
						// gives an empty list.
						result = new Result<List<String>>(true, null, datas);
					}
					else
					{
						result = new Result<List<String>>(false, obj.getString("message"));
					}
				}
				catch (JSONException e)
				{
					LogUtils.error(e);
					result = new Result<List<String>>(false, "服务器返回数据错误");
				}
			}
		}
		catch (Exception e)
		{
			result = new Result<List<String>>(false, "请求异常");
		}
		return result;
	}
}
