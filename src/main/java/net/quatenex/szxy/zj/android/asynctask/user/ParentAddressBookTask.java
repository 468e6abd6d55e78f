/*
 * Builds a parent's address book: a list of Clazz groups, each holding the EtohUser contacts from
 * the server's reply. doHttpRequest posts the account id, checks the success flag, and walks
 * objectClassList and then each group's objectUserList. Group names decide an extra subject field:
 * teachers get their subject, and classmates' parents get a partly masked phone number. Failures
 * come back as a Result with a message, with separate texts for an empty reply, a server-reported
 * error, unreadable JSON and any other exception.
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
 * 家长通讯录信息获取
 */
public class ParentAddressBookTask extends AbstractTask {

    public ParentAddressBookTask(Context context, boolean needProgressDialog) {
        super(context, needProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        // params[0] must wrap the LoginedUser. This cast happens outside the try, so a wrong type
        // is not turned into a failed Result.
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("accountId", user.getAccountId());

        // Exactly one branch below assigns this before it is returned.
        Result loginResult = null;
        try {
            String responseJson = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                    + "/address/getClassmateParentAndTeacher.htm", pairs, user.getAccountId());
            // A null or empty body counts as a connection failure.
            if (StringUtils.isEmpty(responseJson)) {
                loginResult = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(responseJson);
                try {
                    JSONObject responseJsonObject = new JSONObject(responseJson);
                    String resultStatus = responseJsonObject.getString("success");
                    // Only the string "1" counts as success. Otherwise the server's message
                    // becomes the failure text.
                    if ("1".equals(resultStatus)) {
                        List<Clazz> clazzList = new ArrayList<Clazz>();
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

                                // The group's className chooses what goes into subject. Groups
                                // with other names leave subject unset.
                                if ("任课教师".equals(jsonObject.getString("className"))) {
                                    userInfo.setSubject(objectJSONObject.getString("subject"));
                                }
                                if ("同班同学的家长".equals(jsonObject.getString("className"))) {
                                    // Phones longer than 8 characters have the five characters at
                                    // positions 3–7 starred in subject. For example, "12345678901"
                                    // gives substring "45678" and becomes "123*****901". setPhone
                                    // below still stores the full number, so only subject is
                                    // masked.
                                    if (objectJSONObject.getString("phone").length() > 8) {
                                        userInfo.setSubject(objectJSONObject.getString("phone").replace(
                                                objectJSONObject.getString("phone").substring(3, 8), "*****"));
                                    } else {
                                        // Phones of 8 characters or fewer, such as "12345678", go
                                        // into subject unmasked.
                                        userInfo.setSubject(objectJSONObject.getString("phone") == null ? ""
                                                : objectJSONObject.getString("phone"));
                                    }
                                }
                                // id, name, phone, ownerType, sex, accountId and headIcon are all
                                // required. A missing key throws JSONException and fails the whole
                                // address book.
                                userInfo.setUserId(objectJSONObject.getString("id"));
                                userInfo.setName(objectJSONObject.getString("name"));
                                userInfo.setPhone(objectJSONObject.getString("phone"));
                                userInfo.setOwnerType(objectJSONObject.getInt("ownerType"));
                                userInfo.setSex(objectJSONObject.getString("sex"));
                                userInfo.setAccountId(objectJSONObject.getString("accountId"));
                                userInfo.setHeadIconUrl(objectJSONObject.getString("headIcon"));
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
                    // Any JSON problem, including a missing success or message field, ends here
                    // with a generic data-error message.
                    loginResult = new Result(false, "服务器返回数据错误");
                    LogUtils.error(e);
                }
            }
        } catch (Exception e) {
            // Exceptions other than JSONException from the request or parsing are reported as a
            // request error. The exception itself is not logged.
            loginResult = new Result(false, "请求异常");
        }
        return loginResult;
    }

}
