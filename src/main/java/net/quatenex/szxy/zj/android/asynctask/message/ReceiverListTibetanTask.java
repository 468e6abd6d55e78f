/*
 * Builds the same class-and-user receiver tree as ReceiverListTask. It posts the account id to
 * getReceiverList2 and maps objectClassList and each objectParentUserList into Clazz and EtohUser
 * objects. It also extends the project's AbstractTask with Params arguments and a raw Result, and
 * turns each failure inside the try into an unsuccessful Result with a fixed message.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Clazz;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverListTibetanTask extends AbstractTask
{
    public ReceiverListTibetanTask(Context context, boolean openDialog)
    {
        super(context, openDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params)
    {
		// params[0].getObject() must be a LoginedUser; this is unwrapped outside the try, so a
		// wrong value throws to the caller.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramValues = new HashMap<String, String>();
		paramValues.put("accountId", loginedUser.getAccountId());
		Result result = null;
		try
		{
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getReceiverList2.htm";
            String json = HttpUtils.requestURLPost(url, paramValues, loginedUser.getAccountId());
			// A null or empty reply means the server could not be reached; nothing is parsed.
			if (StringUtils.isEmpty(json))
			{
				result = new Result(false, "连接服务器失败");
			}
			else
			{
				LogUtils.debug(json);
				try
				{
					JSONObject obj = new JSONObject(json);
					// Only a success value reading "1" builds the tree; a missing success key
					// lands in the JSONException catch.
					if ("1".equals(obj.getString("success")))
					{
                        List<Clazz> clazzs = new ArrayList<Clazz>();
                        JSONArray array = obj.getJSONArray("objectClassList");
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject clazzobj = array.getJSONObject(i);
                            Clazz clazz = new Clazz();
                            clazz.setId(clazzobj.getString("classId"));
                            clazz.setName(clazzobj.getString("className"));
                            JSONArray ety = clazzobj.getJSONArray("objectParentUserList");
                            List<EtohUser> ets = new ArrayList<EtohUser>();
                            for (int j = 0; j < ety.length(); j++)
                            {
                                JSONObject item = ety.getJSONObject(j);
                                EtohUser et = new EtohUser();
                                // The subject key is required only for the group whose className
                                // matches this literal; if it is absent there, the whole reply is
                                // treated as malformed.
                                if ("任课教师".equals(clazzobj.getString("className")))
                                {
                                    et.setSubject(item.getString("subject"));
                                }
								et.setUserId(item.getString("id"));
								et.setName(item.getString("name"));
								et.setPhone(item.getString("phone"));
								et.setHeadIconUrl(item.getString("headIcon"));
								ets.add(et);
							}
							clazz.setUserList(ets);
                            clazzs.add(clazz);
						}
						// On success the data is a List of Clazz with each user list attached, and
						// it is empty when objectClassList is empty.
						result = new Result(true, null, clazzs);
					}
					else
					{
						result = new Result(false, obj.getString("message"));
					}
				}
				catch (JSONException e)
				{
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
			}
		}
		catch (Exception e)
		{
			// Catches everything else thrown in the try, for example a null website config, and
			// reports it as a generic request failure.
			result = new Result(false, "请求异常");
		}
		return result;
	}
}
