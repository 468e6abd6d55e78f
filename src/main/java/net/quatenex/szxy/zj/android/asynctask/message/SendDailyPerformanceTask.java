/*
 * Sends a daily-performance message for the logged-in user and converts the reply into a
 * Result<String>. doHttpRequest packs five positional params into form fields and posts them with
 * the account id to the user's website-config URL.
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

/**
 * 发送每日表现
 */
public class SendDailyPerformanceTask extends AbstractTask<String> {

	public SendDailyPerformanceTask(final Context context, final boolean dialogSwitch) {
		super(context, dialogSwitch);
	}

	protected Result<String> doHttpRequest(final Object... params) {
		final LoginedUser user = (LoginedUser) params[0];
		final String receiverIds = (String) params[1];
		final String smsSign = (String) params[2];
		final String content = (String) params[3];
		// The Boolean is sent as "true" or "false" via toString; a null here throws before any
		// request is tried.
		final Boolean isSaveTemplate = (Boolean) params[4];
		final Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", user.getAccountId());
		map.put("receiverIdsStr", receiverIds);
		map.put("smsSign", smsSign);
		map.put("content", content);
		map.put("isSaveTemplateStr", isSaveTemplate.toString());
		try {
			String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/sendDailyPerformance.htm", map,
					user.getAccountId());
			// A null or empty reply yields the connection-failure result. Otherwise the JSON must
			// hold "success" and "message", and only a success of "1" counts. A "0" or any other
			// value returns the server's message as a failure.
			if (StringUtils.isEmpty(result)) {
				return new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (StringUtils.equals(jsonObject.getString("success"), "1")) {
						return new Result<String>(true, jsonObject.getString("message"));
					} else {
						return new Result<String>(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);

					return new Result<String>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			return new Result<String>(false, "请求异常");
		}
	}

}
