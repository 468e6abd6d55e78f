/*
 * Client calls to the Etoh server. Each method reads the base URL and account id from the
 * LoginedUser, builds a form parameter map and posts it through HttpUtils.requestURLPost to a path
 * under /android, or under /api for the login log. Fire-and-forget updates, such as deleting
 * messages or changing the read flag, are queued on a shared background executor and ignore the
 * reply. The other calls block the caller and turn the JSON reply into a Result, a list or the raw
 * string. An empty reply is treated as a failed connection and a JSON parse failure as a bad
 * server reply.
 */
package net.quatenex.szxy.zj.android.util;

import android.content.Context;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.enums.Types;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.WebsiteConfig;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SzxyHttpUtils {

	/**
	 * With a core size of 0 and an unbounded queue, the pool never grows past one worker. Queued
	 * requests therefore run one at a time in submission order, and an idle worker ends after 10
	 * seconds.
	 */
	private static ExecutorService threadPool = new ThreadPoolExecutor(0, 2, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	private SzxyHttpUtils() {
	}

	/**
	 * The delete is posted later on the pool thread; the caller gets no result, and a failed
	 * request is not reported back.
	 */
	public static void removeSentboxMsg(final String messageId, final LoginedUser loginedUser) {
		threadPool.execute(new Runnable() {
			public void run() {
				String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
				Map<String, String> params = new HashMap<String, String>();
				params.put("accountId", loginedUser.getAccountId());
				params.put("messageId", messageId);
				HttpUtils.requestURLPost(etohUrl + "/android/removeSentMesgs.htm", params, loginedUser.getAccountId());
			}
		});
	}

	public static void removeInboxMsg(final String messageId, final LoginedUser loginedUser) {
		threadPool.execute(new Runnable() {
			public void run() {
				String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
				Map<String, String> params = new HashMap<String, String>();
				params.put("accountId", loginedUser.getAccountId());
				params.put("messageId", messageId);
				HttpUtils.requestURLPost(etohUrl + "/android/removeMessages.htm", params, loginedUser.getAccountId());
			}
		});
	}

	/**
	 * Returns the server's raw reply, or a prompt string when username is empty. The phone
	 * parameter comes from loginedUser, not from the arguments.
	 */
	public static String forgetPassword(String username, String verifyCode, LoginedUser loginedUser) {
		if (Validators.isEmpty(username)) {
			return "请先输入账号";
		}

		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("phone", loginedUser.getPhone());
		params.put("verifyCode", verifyCode);

		return HttpUtils.requestURLPost(etohUrl + "/android/forgetPassword.htm", params, loginedUser.getAccountId());
	}

    public static String sendInviteOpenSms(String phones, String sendContent, LoginedUser loginedUser) {
        if (Validators.isEmpty(phones) || Validators.isEmpty(sendContent)) {
            return "发送手机号或内容不能为空";
        }

        String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
        Map<String, String> params = new HashMap<String, String>();
        // Preset so that any exception thrown while building or posting the request returns this
        // fallback message instead of propagating.
        String result = "邀请发送异常";
        try {
            params.put("phoneStrs", phones);
            params.put("accountId", loginedUser.getAccountId());
            params.put("sendContent", sendContent);

            result = HttpUtils.requestURLPost(etohUrl + "/android/inviteOpenSendSms.htm", params,
                    loginedUser.getAccountId());
        } catch (Exception e) {
            return result;
        }

        return result;
    }

	/**
	 * Queued like the delete calls; readed is sent as the text "true" or "false".
	 */
	public static void updateReadedFlag(final String messageId, final boolean readed, final LoginedUser loginedUser) {
		threadPool.execute(new Runnable() {
			public void run() {
				String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
				Map<String, String> params = new HashMap<String, String>();
				params.put("accountId", loginedUser.getAccountId());
				params.put("messageId", messageId);
				params.put("read", readed ? "true" : "false");
				HttpUtils.requestURLPost(etohUrl + "/android/updateReadedFlag.htm", params, loginedUser.getAccountId());
			}
		});

	}

	public static Result<String> sendOrSaveReplyMessage(Map<String, String> params, LoginedUser loginedUser) {
		// 发消息
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		// params is posted as given; this method adds no fields of its own.
		String sendJson = HttpUtils.requestURLPost(etohUrl + "/android/replyMessageV2.htm", params, loginedUser.getAccountId());

		if (StringUtils.isEmpty(sendJson)) {
			return new Result<String>(false, "连接服务器失败");
		}
		LogUtils.debug(sendJson);

		try {
			JSONObject data = new JSONObject(sendJson);
			// Only an error value of "1" counts as failure and any other value is success. A
			// missing error or message key throws JSONException and ends in the catch.
			if (StringUtils.equals(data.getString("error"), "1")) {
				return new Result<String>(false, data.getString("message"));
			} else {
				return new Result<String>(true, data.getString("message"));
			}

		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<String>(false, "服务器返回错误");
		}
	}

	public static Result<Account> getAccount(LoginedUser loginedUser) {
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());
		String accountJson = HttpUtils.requestURLPost(etohUrl + "/android/profileV2.htm", params, loginedUser.getAccountId());
		if (StringUtils.isEmpty(accountJson)) {
			return new Result<Account>(false, "连接服务器失败");
		}
		// the response carries the password, so it is not logged
		try {
			JSONObject data = new JSONObject(accountJson);
			if (StringUtils.equals(data.getString("error"), "1")) {
				return new Result<Account>(false, data.getString("message"));
			}
			Account account = new Account();
			JSONObject dataObj = data.getJSONObject("account");
			account.setUsername(dataObj.getString("username"));
			account.setPhone(dataObj.getString("phone"));
			account.setQq(dataObj.getString("qq"));
			account.setSex(dataObj.getInt("sex"));
			// An empty email becomes the placeholder "未知", which updateAccountV3 turns back into
			// an empty string before sending.
			account.setEmail(Validators.isEmpty(dataObj.getString("email")) ? "未知" : dataObj.getString("email"));
			// The password field is passed through SecurityUtils.decodeBySelf before it is stored
			// on the Account.
			account.setPassword(SecurityUtils.decodeBySelf(dataObj.getString("password")));
			return new Result<Account>(true, null, account);

		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<Account>(false, "服务器返回错误");
		}
	}


	/**
	 * Sends only the qq field; updateAccountV3 posts to the same endpoint with email and sex
	 * instead.
	 */
	public static Result<String> updateAccount(Account account, LoginedUser loginedUser) {
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("qq", account.getQq());
		params.put("accountId", loginedUser.getAccountId());
		String modifyJson = HttpUtils.requestURLPost(etohUrl + "/android/modifyProfileV3.htm", params, loginedUser.getAccountId());
		if (StringUtils.isEmpty(modifyJson)) {
			return new Result<String>(false, "连接服务器失败");
		}
		LogUtils.debug(modifyJson);
		try {
			JSONObject data = new JSONObject(modifyJson);
			JSONArray errorData = data.getJSONArray("actionErrors");
			JSONArray messageData = data.getJSONArray("actionMessages");
			// Success means an empty actionErrors array, and the first actionMessages entry is
			// then returned. If that array is empty, getString(0) throws and the catch reports a
			// server error.
			if (errorData.length() == 0) {
				return new Result<String>(true, messageData.getString(0));
			} else {
				return new Result<String>(false, errorData.getString(0));
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<String>(false, "服务器返回错误");
		}
	}

	public static Result<String> updateAccountV3(Account account, LoginedUser loginedUser) {
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> params = new HashMap<String, String>();
		// Reverses the placeholder set in getAccount, so an unknown email is sent as an empty
		// string.
		params.put("email", "未知".equals(account.getEmail()) ? "" : account.getEmail());
		params.put("sexstr", account.getSexStr());
		params.put("accountId", loginedUser.getAccountId());
		String modifyJson = HttpUtils.requestURLPost(etohUrl + "/android/modifyProfileV3.htm", params, loginedUser.getAccountId());
		if (StringUtils.isEmpty(modifyJson)) {
			return new Result<String>(false, "连接服务器失败");
		}
		LogUtils.debug(modifyJson);
		try {
			JSONObject data = new JSONObject(modifyJson);
			JSONArray errorData = data.getJSONArray("actionErrors");
			JSONArray messageData = data.getJSONArray("actionMessages");
			if (errorData.length() == 0) {
				return new Result<String>(true, messageData.getString(0));
			} else {
				return new Result<String>(false, errorData.getString(0));
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<String>(false, "服务器返回错误");
		}
	}

	public static Result<String> updatePassword(String password, String newPassword, LoginedUser loginedUser) {
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", password);
		params.put("newPassword", newPassword);
		params.put("accountId", loginedUser.getAccountId());
		// The outer try catches anything else thrown during the request, such as a runtime
		// exception, and reports a generic request failure; the inner try handles only malformed
		// JSON.
		try {
			String modifyJson = HttpUtils.requestURLPost(etohUrl + "/android/modifyPasswordV2.htm", params, loginedUser.getAccountId());
			if (Validators.isEmpty(modifyJson)) {
				return new Result<String>(false, "连接服务器失败");
			}
			LogUtils.debug(modifyJson);
			try {
				JSONObject data = new JSONObject(modifyJson);
				// Here success is signalled by a success field equal to "1", unlike the error
				// field checked by the reply and profile calls.
				if (!"1".equals(data.getString("success"))) {
					return new Result<String>(false, data.getString("message"));
				}
				return new Result<String>(true, data.getString("message"));
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<String>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			LogUtils.error(e);
			return new Result<String>(false, "请求异常");
		}

	}

	public static List<EtohUser> queryAccounts(LoginedUser loginedUser, String... ids) {
		// Returns null, not an empty list, for no ids, an empty reply or unparseable JSON, so
		// callers must check for null.
		if (ids == null || ids.length == 0) {
			return null;
		}

		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());

		StringBuilder idsStr = new StringBuilder();
		for (String id : ids) {
			idsStr.append(id).append(",");
		}
		// Drops the trailing comma, so ids "a", "b" give "a,b". The array is non-empty at this
		// point, so there is always a comma to remove.
		idsStr.deleteCharAt(idsStr.length() - 1);

		params.put("ids", idsStr.toString());
		String contactJson = HttpUtils.requestURLPost(etohUrl + "/android/queryAccounts.htm", params, loginedUser.getAccountId());
		if (StringUtils.isEmpty(contactJson)) {
			return null;
		}
		LogUtils.debug(contactJson);
		try {
			List<EtohUser> contacts = new ArrayList<EtohUser>();
			JSONObject data = new JSONObject(contactJson);

			JSONArray temps = data.getJSONArray("userList");
			for (int i = 0, len = temps.length(); i < len; i++) {
				JSONObject obj = temps.getJSONObject(i);
				// Every field is read with a throwing getter, so one entry missing any key
				// discards the whole list and returns null.
				EtohUser contact = new EtohUser(obj.getString("accountId"), obj.getString("id"), obj.getString("userName"), obj.getString("userRealName"), obj.getInt("ownerType"),
						null, false);
				contact.setExtInfo(obj.getString("message"));
				contact.setHeadIconUrl(obj.getString("headIcon"));
				contacts.add(contact);
			}

			return contacts;

		} catch (JSONException e) {
			LogUtils.error("", e);
			return null;
		}
	}
	/**
	 * 记录登录日志
	 * 
	 * @param accountId
	 */
	public static void logLogin(final Context context, final WebsiteConfig websiteConfig, final String accountId) {
		// A null accountId skips the login log entirely.
		if (accountId == null) {
			return;
		}

		// Runs on a new plain thread rather than the shared pool, so it does not wait behind
		// queued message updates.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String etohUrl = websiteConfig.getEtohUrl();
				final Map<String, String> params = new HashMap<String, String>();
				params.put("accountId", accountId);
				String imei = DeviceUtils.getInstance(context).getImei();
				// Without an IMEI, a fresh id from UUIDUtils.createId is sent, so such a device
				// reports a different value on each login.
				params.put("imei", Validators.isEmpty(imei) ? UUIDUtils.createId() : imei);
				try {
					String response = HttpUtils.requestURLPost(etohUrl + "/api/logLogin.htm", params, accountId);
					if (Validators.isEmpty(response)) {
						return;
					}
					LogUtils.debug(response);
					try {
						JSONObject data = new JSONObject(response);
						if (!"1".equals(data.getString("success"))) {
							ToastUtils.displayTextShort(context, "记录登录日志异常");
						} else {
							// On success, the returned logId and today's date, keyed by account
							// id, are saved as string preferences.
							String logId = data.getString("logId");
							PreferenceModel model = PreferenceModel.instance(context);
							model.saveSystemProperties("login_logId", logId, Types.STRING);
							model.saveSystemProperties("last.login.in.date" + accountId, DateUtils.currentDate2StringByDay(), Types.STRING); // 本地缓存今天登录的帐号
						}
					} catch (JSONException e) {
						LogUtils.error(e);
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}

			}
		}).start();

	}
}
