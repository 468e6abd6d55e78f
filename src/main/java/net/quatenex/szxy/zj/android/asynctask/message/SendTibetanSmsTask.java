/*
 * Sends an SMS to classes, individual receivers or both for the logged-in user. doHttpRequest
 * builds a form in which the two id lists are optional and posts it to the user's message
 * endpoint. It then reduces the JSON reply to a success or failure Result<String>.
 */
package net.quatenex.szxy.zj.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信
 */
public class SendTibetanSmsTask extends AbstractTask<String> {

	public SendTibetanSmsTask(final Context context, final boolean dialogSwitch) {
		super(context, dialogSwitch);
	}

	@Override
	protected Result<String> doHttpRequest(final Object... params) {
		// Params are user, class ids, receiver ids, content and sign, in that order. Only the two
		// id strings are checked for emptiness.
		final LoginedUser user = (LoginedUser) params[0];
		final String classIds = (String) params[1];
		final String receiverIds = (String) params[2];
		final String content = (String) params[3];
		final String smsSign = (String) params[4];
		final Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", user.getAccountId());
		// Each id list is added only when Validators.isEmpty says it is not empty, so an empty one
		// is absent from the form rather than sent as a blank value. With both empty, only
		// account, content and sign are posted.
		if (!Validators.isEmpty(classIds)) {
			map.put("classIdsStr", classIds);
		}
		if (!Validators.isEmpty(receiverIds)) {
			map.put("receiverIdsStr", receiverIds);
		}
		map.put("content", content);
		map.put("smsSign", smsSign);
		try {
			String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/sendTibetanMessage.htm", map,
					user.getAccountId());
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
