/*
 * Fetches user account data from the server's /api/ endpoints and turns the JSON replies into
 * Result objects. Each call builds a form-parameter map that always carries the caller's accountId
 * and posts it to the website's configured base URL through HttpUtils. It then checks the reply's
 * "success" field for the string "1" before reading the "user" array. Every failure, from an empty
 * argument to a network or JSON error, comes back as a Result with false rather than as a thrown
 * exception.
 */
package net.quatenex.szxy.zj.android.model.https;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public abstract class UserInfoHttpsModel {
    
    public static final String EMAIL = "email";
    
    public static final String PASSWORD = "password";
    
    public static final String REALNAME = "realName";
    
    public static final String PHONE = "phone";
    
    /**
     * 根据账号id查询账号信息
     */
    public static Result<ArrayList<Account>> queryAccountsByAccountIds(LoginedUser loginedUser, final String... accountIds) {
        final String methodName = "queryAccountsByAccountIds.htm";
        // Returning early here also means the builder below always gets at least one id, so
        // removing its last character never runs on an empty buffer.
        if (Validators.isEmpty(accountIds)) {
            return new Result<ArrayList<Account>>(false, "没有可查询账号");
        }
        
        StringBuilder sb = new StringBuilder();
        for (String accountId : accountIds) {
            sb.append(accountId);
            sb.append(",");
        }
        
        // Drops the trailing comma left by the loop: ids "a" and "b" build "a,b,", which becomes
        // "a,b".
        String ids = sb.deleteCharAt(sb.length() - 1).toString();
        
        Map<String, String> params = new HashMap<String, String>();
        // The caller's own accountId is sent alongside the ids and is also passed to
        // requestURLPost.
        params.put("accountId", loginedUser.getAccountId());
        params.put("ids", ids);
       
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/" + methodName;
            String jsonStr = HttpUtils.requestURLPost(url, params, loginedUser.getAccountId());
            JSONObject jsonObject = new JSONObject(jsonStr);
            String success = jsonObject.getString("success");
            // Any value other than "1" yields a failure carrying the server's message; a missing
            // "success" or "message" key throws and lands in the catch block.
            if (success.equals("1")) {
                JSONArray jsonArray = jsonObject.getJSONArray("user");
                ArrayList<Account> list = new ArrayList<Account>();
                
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject userObject = jsonArray.getJSONObject(i);
                    
                    Account account = new Account();
                    // Every field is optional: a key absent from the object leaves that Account
                    // property at its default, so partial records still produce an entry.
                    if (userObject.has("accountId")) {
                        account.setAccountId(userObject.getString("accountId"));
                    }
                    
                    if (userObject.has("username")) {
                        account.setUsername(userObject.getString("username"));
                    }
                    
                    if (userObject.has("realname")) {
                        account.setName(userObject.getString("realname"));
                    }
                    
                    if (userObject.has("unitname")) {
                        account.setUnitname(userObject.getString("unitname"));
                    }
                    
                    if (userObject.has("sex")) {
                        // sex is read as an int; a value that cannot be converted throws and fails
                        // the whole call, not just this entry.
                        account.setSex(userObject.getInt("sex"));
                    }
                    
                    if (userObject.has("phone")) {
                        account.setPhone(userObject.getString("phone"));
                    }
                    
                    if (userObject.has("qq")) {
                        account.setQq(userObject.getString("qq"));
                    }
                    
                    if (userObject.has("photourl")) {
                        account.setPhotoUrl(userObject.getString("photourl"));
                    }
                    
                    list.add(account);
                }
                return new Result<ArrayList<Account>>(true, jsonObject.getString("message"), list);
            }
            else {
                return new Result<ArrayList<Account>>(false, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error("", e);
            return new Result<ArrayList<Account>>(false, "请求个人信息异常");
        }
    }
    
    /**
     * UI手机接口-通过该接口，就可以获取用户的基本信息，用户名，姓名，手机号
     */
    public static Result<Account> getUserAccountInfo(LoginedUser loginedUser) {
        final String methodName = "queryUserInfo.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/" + methodName;
            String jsonStr = HttpUtils.requestURLPost(url, params, loginedUser.getAccountId());
            JSONObject jsonObject = new JSONObject(jsonStr);
            String success = jsonObject.getString("success");
            if (success.equals("1")) {
                JSONArray jsonArray = jsonObject.getJSONArray("user");
                // Only the first element of "user" is used; an empty array throws and ends in the
                // catch block.
                JSONObject userObject = jsonArray.getJSONObject(0);
                Account account = new Account();
                // Unlike the bulk query, these keys are required: any missing one throws before a
                // Result is built.
                account.setUsername(userObject.getString("username"));
                account.setName(userObject.getString("realname"));
                account.setPhone(userObject.getString("phone"));
                account.setPassword(userObject.getString("password"));
                return new Result<Account>(true, jsonObject.getString("message"), account);
            }
            else {
                return new Result<Account>(false, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            LogUtils.error("", e);
        }
        // Reached only when an exception was caught, since both branches inside the try return.
        return new Result<Account>(false, "请求个人信息异常");
    }
}
