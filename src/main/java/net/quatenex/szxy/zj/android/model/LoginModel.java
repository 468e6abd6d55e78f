/*
 * Signs a user in against the passport server and builds the session user the rest of the app
 * reads. doLogin posts the username with an AES-encrypted or plain password and parses the JSON
 * reply. When several accounts match, it asks the user to pick one. It then fills a LoginedUser,
 * using defaults for absent fields, and stores it in the app config and as BaseActivity's
 * logged-in user. The Handler binds to the constructing thread's Looper, and doLogin blocks while
 * the account choice runs on that thread, so construct on the UI thread and call login off it.
 */
package net.quatenex.szxy.zj.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import net.quatenex.szxy.zj.android.util.AlertDialogUtils;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;
import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.szxy.zj.android.enums.Types;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.entity.LoginUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;
import net.quatenex.szxy.zj.android.enums.UserType;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.interfaces.Callback;
import net.quatenex.szxy.zj.android.util.AESCipher;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.SecurityUtils;
import net.quatenex.szxy.zj.android.util.ThreadUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录service
 */
public class LoginModel {

    /**
     * 构造函数，初始化成员变量
     * 
     * @param context
     * @param websiteConfig
     * @param loginUser
     * @param needAlert
     */
    public LoginModel(Context context, WebsiteConfig websiteConfig, LoginUser loginUser,
            boolean needAlert) {
        this.context = context;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.needAlert = needAlert;
    }

    /**
     * @return the websiteConfig
     */
    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    /**
     * MD5 of username and password joined with no separator; after a successful login it is copied
     * into LoginedUser.setAuth.
     */
    private String getEtohAuth() {
        return SecurityUtils.encodeByMD5(loginUser.getUsername() + loginUser.getPassword());
    }

    /**
     * 密码加密，失败时返回空串
     * 
     * @return
     */
    public String getEtohPassword() {
        // Any cipher failure is printed and swallowed, and the empty string returned here is then
        // posted as the password, so login goes ahead instead of throwing.
        try {
            String encode = AESCipher.aesEncryptString(loginUser.getPassword(), "<AES_KEY_16BYTE>");
            return encode;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getEtohLoginUrl() {
        return websiteConfig.getEtohUrl() + "/api/loginV2.htm?fromAndroid=true&auth="
                + getEtohAuth() + "&username=" + loginUser.getUsername();
    }

    /**
     * Endpoint used by login(); the credentials travel in the POST body, not the URL.
     */
    private String getNewEtohLoginUrl() {
        return websiteConfig.getEtohUrl() + "/api/login4Zj.htm";
    }

    /**
     * Returns "" when obj lacks the key or reading it fails, so missing ids become empty strings
     * instead of exceptions.
     */
    private String getAccountObjValue(JSONObject obj, String key) {
        String value = "";
        try {
            if (obj.has(key)) {
                value = obj.getString(key);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return value;
    }

    /**
     * Posts to the login4Zj endpoint with the AES-encrypted password from getEtohPassword.
     */
    public boolean login() {
        return doLogin(getNewEtohLoginUrl());
    }

    /**
     * 登录v3，url中的密码不进行md5加密
     * 
     * @return
     */
    public boolean loginV3() {
        // Sends the password exactly as typed, skipping the AES step used by login().
        return doLogin(websiteConfig.getEtohUrl() + "/api/loginV3.htm", loginUser.getPassword());
    }

    private boolean doLogin(String url) {
        return doLogin(url, getEtohPassword());
    }

    /**
     * Returns true only after a LoginedUser has been stored. Every failure path returns false and
     * shows a dialog only when needAlert is set.
     */
    private boolean doLogin(String url, String password) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("fromAndroid", "true");//参数个数与接口定义要相同
        params.put("username", loginUser.getUsername());
        params.put("password", password);

        String content = "";

        try {
            // Logs only the part before '?', so any query string stays out of the log.
            LogUtils.debug("connecting passport by url[" + StringUtils.substringBefore(url, "?") + "]");

            content = HttpUtils.requestURLPost(url, params, content);
        } catch (Exception e) {
            LogUtils.error("连接登录服务器失败", e);
            // This may run on a worker thread, so the dialog is posted to the handler's thread.
            if (needAlert) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialogUtils.displayAlert(context, "错误", "网络不稳定，请重试", "确定");
                    }
                });
            }
            return false;
        }

        // An empty reply is handled like a connection failure in the else branch below.
        if (!Validators.isEmpty(content)) {

            LogUtils.info("连接passport服务器返回的内容：" + content);
            try {

                JSONObject responseObj;
                responseObj = new JSONObject(content);

                // getString throws JSONException when "success" is missing, which ends in the
                // version-mismatch branch.
                String success = responseObj.getString("success");
                if ("1".equals(success)) {

                    String sessionId;
                    JSONObject accountObj;
                    // sessionId is required; if it is absent, the reply also ends in the
                    // JSONException branch.
                    sessionId = responseObj.getString("sessionId");

                    // userId可能为空,比如手机号可以对应多个用户
                    if (!responseObj.has("accountId")) {

                        final JSONArray accountArray = responseObj.getJSONArray("users");

                        // A single listed account is used without asking the user.
                        if (accountArray.length() == 1) {
                            accountObj = accountArray.getJSONObject(0);
                        } else {
                            final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();

                            final List<String> usernameList = new ArrayList<String>();

                            int size = accountArray.length();
                            for (int i = 0; i < size; i++) {
                                // Only each account's "name" is shown; dialog indexes follow
                                // accountArray order.
                                usernameList.add(accountArray.getJSONObject(i).getString("name"));
                            }

                            // The login thread blocks on this latch until the user picks an
                            // account on the UI thread. This prompt is shown even when needAlert
                            // is false, and it cannot be cancelled.
                            final CountDownLatch latch = new CountDownLatch(1);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // -1 preselects nothing; which is then the index of the chosen
                                    // entry in accountArray.
                                    new AlertDialog.Builder(context).setTitle("请选择您要登录的账号")
                                            .setCancelable(false)
                                            .setSingleChoiceItems(
                                                    usernameList.toArray(new String[usernameList
                                                            .size()]), -1,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            try {
                                                                reference.set(accountArray
                                                                        .getJSONObject(which));
                                                            } catch (JSONException e) {
                                                                Log.e(TAG, "", e);
                                                                // 这个异常怎么可能有
                                                            }

                                                            // Dismiss and countDown run on the UI thread;
                                                            // countDown releases the login thread waiting below.
                                                            dialog.dismiss();

                                                            latch.countDown();
                                                        }
                                                    }).create().show();
                                }
                            });

                            // 等待用户在主线程中选择账号
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                            }

                            // Read after the latch, so the value set in onClick on the UI thread
                            // is seen here through the AtomicReference.
                            accountObj = reference.get();
                        }
                    } else {
                        // When accountId is present, the reply itself carries the account fields.
                        accountObj = responseObj;
                    }
                    String id = getAccountObjValue(accountObj, "id");
                    String userName = getAccountObjValue(accountObj, "username");
                    String realAccountId = getAccountObjValue(accountObj, "accountId");
                    // ownerType arrives as a string and is parsed to the int that UserType.valueOf
                    // maps.
                    int ownerType = Integer.valueOf(accountObj.getString("ownerType"));
                    // The account id is saved before the lock check below, so a locked account is
                    // still remembered as the last one tried.
                    PreferenceModel preferenceModel = PreferenceModel
                            .instance(context);
                    // 保存最后一次登陆的accountId
                    preferenceModel.saveSystemProperties("last.login.account.id",
                            realAccountId, Types.STRING);
                    LoginedUser loginedUser = new LoginedUser();

                    // schoolId为手机号登录才返回的，其他情况可能为空
                    loginedUser.setSchoolId(accountObj.has("schoolId") ? accountObj
                            .getString("schoolId") : "");
                    // Optional fields fall back to "", 0 or false when absent, so replies without
                    // them still produce a usable user.
                    loginedUser
                            .setSchoolSwipeCardMode(accountObj.has("schoolSwipeCardMode") ? accountObj
                                    .getInt("schoolSwipeCardMode") : 0);
                    // headIcon为手机号登录才返回的，其他情况可能为空
                    loginedUser.setHeadIcon(accountObj.has("headIcon") ? accountObj
                            .getString("headIcon") : "");//头像

                    loginedUser.setUserId(id);//云端用户Id
                    // An empty username in the reply falls back to the name the user typed.
                    loginedUser.setUsername(StringUtils.defaultIfEmpty(userName,
                            loginUser.getUsername()));//用户名
                    loginedUser.setPassword(loginUser.getPassword());//明文密码
                    loginedUser.setRegionId(websiteConfig.getRegionId());//云端用户账号所在区域id
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setAccountId(realAccountId);//云端用户账号id
                    loginedUser.setSessionId(sessionId);//云端session的s参数的值	
                    loginedUser.setAuth(getEtohAuth());// 这个后面的程序还要使用这个参数
                    loginedUser.setUserType(UserType.valueOf(ownerType));

                    loginedUser.setAllowReplySms(accountObj.has("isAllowReplySms") ? accountObj
                            .getBoolean("isAllowReplySms") : false);

                    loginedUser.setSchoolAdmin(accountObj.has("isSchoolAdmin") ? accountObj
                            .getBoolean("isSchoolAdmin") : false);
                    loginedUser
                            .setGradeChargeTeacher(accountObj.has("isGradeChargeTeacher") ? accountObj
                                    .getBoolean("isGradeChargeTeacher") : false);
                    loginedUser
                            .setClassChargeTeacher(accountObj.has("isClassChargeTeacher") ? accountObj
                                    .getBoolean("isClassChargeTeacher") : false);
                    loginedUser
                            .setCourseChargeTeacher(accountObj.has("isCourseChargeTeacher") ? accountObj
                                    .getBoolean("isCourseChargeTeacher") : false);
                    loginedUser.setNormalTeacher(accountObj.has("isNormalTeacher") ? accountObj
                            .getBoolean("isNormalTeacher") : false);
                    loginedUser.setAllowSendTeacherSms(accountObj.has("isAllowSendTeacherSms") ? accountObj
                            .getBoolean("isAllowSendTeacherSms") : false);
                    loginedUser.setScore(accountObj.has("score") ? accountObj.getInt("score")
                            : 0);
                    loginedUser.setName(accountObj.has("name") ? accountObj.getString("name") : "");
                    loginedUser.setSchoolName(accountObj.has("schoolName") ? accountObj
                            .getString("schoolName") : "");
                    loginedUser.setPhone(accountObj.has("phone") ? accountObj.getString("phone")
                            : "");
                    loginedUser
                            .setWatchId(accountObj.has("watchId") ? accountObj.getString("watchId") : "");

                    loginedUser
                            .setLocked(accountObj.has("isLocked") ? accountObj.getBoolean("isLocked") : false);
                    loginedUser.setFeezeTime(accountObj.has("freezeTime") ? accountObj
                            .getString("freezeTime") : "");
                    // A locked account returns before the user is written to config or
                    // BaseActivity, so no session is left behind.
                    if (loginedUser.isLocked()) {
                        if (needAlert) {
                            AlertDialogUtils.displayAlert2Handler(context, "登录失败",
                                    "您选择的帐号已被锁定，将于" + loginedUser.getFeezeTime()
                                            + "自动解锁", "确定", this.handler);
                        }
                        return false;
                    }
                    // Persisting and publishing happen only on success, after every field is
                    // filled.
                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);

                    BaseActivity.setLoginedUser(loginedUser);
                    return true;
                } else {// 其它错误

                    String key;
                    String msg;

                    // Prefers "message" and falls back to "error"; getString throws if neither key
                    // is present.
                    key = responseObj.has("message") ? "message" : "error";
                    msg = responseObj.getString(key);
                    // Keeps the text after the first colon, so "E1:bad password" becomes "bad
                    // password". Without a colon, indexOf gives -1, the substring starts at 0 and
                    // the whole text is kept.
                    msg = msg.substring(msg.indexOf(":") + 1, msg.length());
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", msg, "确定",
                                this.handler);
                    }
                    return false;
                }
            } catch (JSONException e) {
                // Any malformed or unexpected reply is reported to the user as a server version
                // mismatch.
                LogUtils.error(e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，请重新下载安装",
                            "确定", this.handler);
                }
                return false;
            }
        } else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定",
                        this.handler);
            }
            return false;
        }
    }

    /**
     * 注销
     * 
     */
    public static void logout(final Activity activity, final Handler handler,
            final Callback callback) {

        // The progress dialog is shown on the calling thread before the worker starts.
        ProgressDialogUtil.instance(activity).show("正在注销中...");

        ThreadUtils.excute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Exceptions from the callback are swallowed, so the finally block always
                    // clears the cache, hides the dialog and finishes the activity.
                    callback.callback();
                } catch (Exception e) {
                } finally {

                    CacheUtils.clearAll();

                    // Dismissed through the handler because this code runs on the worker thread.
                    ProgressDialogUtil.instance(activity).dismiss(handler);
                    activity.finish();
                }
            }
        });

    }

    /************************************* 数据成员 **************************************************/

    private static final String TAG = LoginModel.class.getName();

    /**
     * 上下文对象
     */
    private final Context context;

    /**
     * 网站配置
     */
    private final WebsiteConfig websiteConfig;

    /**
     * 用户帐号
     */
    private final LoginUser loginUser;

    /**
     * 登录错误，是否弹出提示
     */
    private final boolean needAlert;

    /**
     * handler
     */
    private final Handler handler = new Handler();
}
