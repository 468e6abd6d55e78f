/*
 * Fetches the user's colleagues by group and returns a Result whose data is a list of Group
 * objects, each carrying its own list of EtohUser entries. Unlike most tasks beside it, it extends
 * the project's own AbstractTask, takes Params wrappers and returns a raw Result. doHttpRequest
 * posts the account id, walks the two-level JSON reply and turns every failure into an
 * unsuccessful Result.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.Group;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的同事列表（按分组）
 */
public class ColleagueListTask extends AbstractTask {

    public ColleagueListTask(Context context, boolean openDialog) {
        super(context, openDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Result result = null;
        // params[0] must be a Params whose object is a LoginedUser. This unwrap happens before the
        // try, so a bad argument throws instead of returning a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());

        try {
            String resp = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getColleagueList.htm", paramMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(resp)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(resp);
                try {
                    JSONObject respJson = new JSONObject(resp);

                    String success = respJson.getString("success");
                    if ("1".equals(success)) {
                        List<Group> jsonObjectObjectGroupList = new ArrayList<Group>();

                        JSONArray jsonObjectObjectGroupListJsonArray = respJson
                                .getJSONArray("objectGroupList");
                        for (int i = 0; i < jsonObjectObjectGroupListJsonArray.length(); i++) {
                            JSONObject jsonObject = jsonObjectObjectGroupListJsonArray
                                    .getJSONObject(i);

                            // A group with an empty objectColleagueList still appears, with an
                            // empty teacher list. A missing objectColleagueList key aborts the
                            // whole reply.
                            Group group = new Group();
                            group.setId(jsonObject.getString("groupId"));
                            group.setName(jsonObject.getString("groupName"));

                            JSONArray jsonObjectObjectColleagueListJsonArray = jsonObject
                                    .getJSONArray("objectColleagueList");

                            List<EtohUser> teacherList = new ArrayList<EtohUser>();
                            for (int j = 0; j < jsonObjectObjectColleagueListJsonArray.length(); j++) {
                                JSONObject jsonObject2 = jsonObjectObjectColleagueListJsonArray
                                        .getJSONObject(j);

                                // Each colleague needs all four keys: id, name, phone and
                                // headIcon. One missing key on any colleague throws JSONException,
                                // and the whole response becomes the data-error Result.
                                EtohUser etohUser = new EtohUser();
                                etohUser.setUserId(jsonObject2.getString("id"));
                                etohUser.setName(jsonObject2.getString("name"));
                                etohUser.setPhone(jsonObject2.getString("phone"));
                                etohUser.setHeadIconUrl(jsonObject2.getString("headIcon"));
                                teacherList.add(etohUser);
                            }

                            // For example, groups g1 with colleagues u1 and u2 and g2 with none
                            // yield two Groups, in server order, with teacher lists of sizes 2 and
                            // 0.
                            group.setTeacherList(teacherList);

                            jsonObjectObjectGroupList.add(group);
                        }
                        result = new Result(true, null, jsonObjectObjectGroupList);
                    } else {
                        // 失败
                        String message = respJson.getString("message");
                        result = new Result(false, message);
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Network failures and a null website config end here with the generic request-error
            // message. Parsing errors were already handled by the inner catch.
            result = new Result(false, "请求异常");
        }
        return result;
    }

}
