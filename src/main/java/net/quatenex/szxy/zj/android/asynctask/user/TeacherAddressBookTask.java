/*
 * Builds a teacher's address book of parents and colleagues, as a list of Clazz groups holding
 * EtohUser contacts. The teacher's four role flags are sent with the account id, so the reply can
 * vary by role. doHttpRequest then checks the success flag and walks objectClassList and each
 * group's objectUserList, without setting any subject field. Failures become a Result with a
 * message, with separate texts for an empty reply, a server-reported error, unreadable JSON and
 * any other exception.
 */
package net.quatenex.szxy.zj.android.asynctask.user;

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

/**
 * 获取老师通讯录
 */
public class TeacherAddressBookTask extends AbstractTask {

    public TeacherAddressBookTask(Context context, boolean needProgressDialog) {
        super(context, needProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // params[0] must wrap the LoginedUser. The cast is outside the try, so a wrong type throws
        // rather than yielding a failed Result.
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("accountId", user.getAccountId());
        // Role flags are sent as text through String.valueOf, so true becomes "true" and false
        // becomes "false".
        pairs.put("isGradeChargeTeacherStr", String.valueOf(user.isGradeChargeTeacher()));
        pairs.put("isClassChargeTeacherStr", String.valueOf(user.isClassChargeTeacher()));
        pairs.put("isCourseChargeTeacherStr", String.valueOf(user.isCourseChargeTeacher()));
        pairs.put("isNormalTeacherStr", String.valueOf(user.isNormalTeacher()));

        // Exactly one branch below assigns this before it is returned.
        Result loginResult = null;
        try {
            String responseJson = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                    + "/address/getAllParentAndColleague2.htm", pairs, user.getAccountId());
            // A null or empty body counts as a connection failure.
            if (StringUtils.isEmpty(responseJson)) {
                loginResult = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(responseJson);
                try {
                    JSONObject responseJsonObject = new JSONObject(responseJson);
                    String resultStatus = responseJsonObject.getString("success");
                    // Only the string "1" counts as success. Otherwise the server's message field
                    // is the failure text.
                    if ("1".equals(resultStatus)) {
                        List<Clazz> clazzList = new ArrayList<Clazz>();
                        // Every group needs classId, className and objectUserList, or
                        // JSONException fails the whole result.
                        JSONArray jsonArray = responseJsonObject.getJSONArray("objectClassList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Clazz clazz = new Clazz();
                            clazz.setId(jsonObject.getString("classId"));
                            clazz.setName(jsonObject.getString("className"));

                            JSONArray subArray = jsonObject.getJSONArray("objectUserList");
                            List<EtohUser> userInfoList = new ArrayList<EtohUser>();
                            for (int j = 0; j < subArray.length(); j++) {
                                JSONObject objectJSONObject = subArray.getJSONObject(j);
                                EtohUser userInfo = new EtohUser();

                                // id, name, phone, ownerType, sex and accountId are required for
                                // each contact. One missing key fails the whole address book.
                                userInfo.setUserId(objectJSONObject.getString("id"));
                                userInfo.setName(objectJSONObject.getString("name"));
                                userInfo.setPhone(objectJSONObject.getString("phone"));
                                userInfo.setOwnerType(objectJSONObject.getInt("ownerType"));
                                userInfo.setSex(objectJSONObject.getString("sex"));
                                userInfo.setAccountId(objectJSONObject.getString("accountId"));
                                // headIcon is optional and falls back to "" when absent.
                                userInfo.setHeadIconUrl(
                                        objectJSONObject.has("headIcon") ? objectJSONObject.getString("headIcon")
                                                : "");
                                userInfoList.add(userInfo);
                            }
                            clazz.setUserList(userInfoList);
                            clazzList.add(clazz);
                        }

                        loginResult = new Result(true, null, clazzList);
                    } else {
                        loginResult = new Result(false, responseJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // Catches JSON errors anywhere in parsing, including a missing success or
                    // message field.
                    loginResult = new Result(false, "服务器返回数据错误");
                    LogUtils.error(e);
                }
            }
        } catch (Exception e) {
            // Any other exception from the request or parsing becomes a generic request error and
            // is not logged.
            loginResult = new Result(false, "请求异常");
        }
        return loginResult;
    }

}
