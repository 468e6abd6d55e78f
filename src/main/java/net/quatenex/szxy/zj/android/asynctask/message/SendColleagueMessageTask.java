/*
 * Posts a message to colleagues for the logged-in user and turns the server's JSON reply into a
 * Result<String>. The constructor hands the context and dialog flag to AbstractTask unchanged.
 * doHttpRequest reads five positional params and builds the form map. It posts the map, plus the
 * account id, to the website-config URL joined with the endpoint path. An empty reply, the
 * "success" flag, unparsable JSON or a thrown exception each become a success or failure Result
 * that carries a message.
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

public class SendColleagueMessageTask extends AbstractTask<String> {

	public SendColleagueMessageTask(final Context context, final boolean dialogSwitch) {
		super(context, dialogSwitch);
	}

	/**
	 * Params must arrive in the order user, receiver ids, sign, content, save-template flag. The
	 * casts run before the try, so a missing or mistyped param throws out of this method rather
	 * than becoming a failure Result.
	 */
	protected Result<String> doHttpRequest(final Object... params) {
		final LoginedUser user = (LoginedUser) params[0];
		final String receiverIds = (String) params[1];
		final String smsSign = (String) params[2];
		final String content = (String) params[3];
		final Boolean isSaveTemplate = (Boolean) params[4];
		final Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", user.getAccountId());
		map.put("receiverIdsStr", receiverIds);
		map.put("smsSign", smsSign);
		map.put("content", content);
		map.put("isSaveTemplateStr", isSaveTemplate.toString());
		try {
			String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/sendColleagueMessage.htm",
					map, user.getAccountId());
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
