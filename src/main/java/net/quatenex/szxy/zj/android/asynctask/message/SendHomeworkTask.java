/*
 * Sends homework content for one subject and class through the server. It returns a Result<String>
 * whose message comes either from the server reply or from a fixed error text.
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

public class SendHomeworkTask extends AbstractTask<String> {

	public SendHomeworkTask(final Context context, final boolean dialogSwitch) {
		super(context, dialogSwitch);
	}

	/**
	 * Unlike the other send tasks, the order here is user, subject id, class id, sign,
	 * save-personal-template flag, then content at index 5. Swapping sign and content would post
	 * the wrong fields without any error.
	 */
	protected Result<String> doHttpRequest(final Object... params) {
		final LoginedUser user = (LoginedUser) params[0];
		final String subjectId = (String) params[1];
		final String classId = (String) params[2];
		final String smsSign = (String) params[3];
		final Boolean isSavePersonalTemplate = (Boolean) params[4];
		final String content = (String) params[5];
		final Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", user.getAccountId());
		map.put("subjectId", subjectId);
		map.put("classId", classId);
		map.put("smsSign", smsSign);
		map.put("isSavePersonalTemplate", isSavePersonalTemplate.toString());
		map.put("content", content);
		try {
			String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/sendHomework.htm", map,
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
