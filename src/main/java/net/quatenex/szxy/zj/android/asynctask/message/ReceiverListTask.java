/*
 * Fetches the receiver groups used when composing a message: classes together with their member
 * users, built from objectClassList and from each group's objectParentUserList. Unlike the generic
 * tasks beside it, it extends the project's own AbstractTask, takes Params wrappers and returns a
 * raw Result whose data is a List of Clazz. doHttpRequest posts the account id and checks the
 * success flag. It then maps each user's id, name, phone and head icon, and adds a subject only
 * for one fixed group label.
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

public class ReceiverListTask extends AbstractTask
{
    public ReceiverListTask(Context context, boolean openDialog)
    {
        super(context, openDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params)
    {
        // The user arrives wrapped: params[0].getObject() must return a LoginedUser. This runs
        // outside the try, so a bad argument throws to the caller.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("accountId", loginedUser.getAccountId());
        Result result = null;
        try
        {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getReceiverList2.htm";
            String json = HttpUtils.requestURLPost(url, paramValues, loginedUser.getAccountId());
            // A null or empty reply is reported as a connection failure before any parsing.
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
                    if ("1".equals(obj.getString("success")))
                    {
                        List<Clazz> clazzs = new ArrayList<Clazz>();
                        JSONArray array = obj.getJSONArray("objectClassList");
                        // Parsing is all or nothing: a missing key at any depth throws
                        // JSONException and replaces the whole list with the data-error result.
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
                                // The subject is read only when the group's className equals this
                                // fixed label. Every user in that group must then have a subject
                                // key or the parse fails; users in other groups never have it
                                // read.
                                if ("任课教师".equals(clazzobj.getString("className")))
                                {
                                    et.setSubject(item.getString("subject"));
                                }
                                // The id, name, phone and headIcon keys are required for every
                                // user, and getString throws on any missing one.
                                et.setUserId(item.getString("id"));
                                et.setName(item.getString("name"));
                                et.setPhone(item.getString("phone"));
                                et.setHeadIconUrl(item.getString("headIcon"));
                                ets.add(et);
                            }
                            clazz.setUserList(ets);
                            clazzs.add(clazz);
                        }
                        // The data slot holds a List of Clazz; because Result is raw here, callers
                        // must cast it back.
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
            // Any other exception inside the try, such as a null website config, becomes a generic
            // request-failure result.
            result = new Result(false, "请求异常");
        }
        return result;
    }
}
