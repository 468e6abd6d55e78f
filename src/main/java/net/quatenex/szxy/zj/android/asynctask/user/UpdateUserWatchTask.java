/*
 * Posts the user's account id and watch id to the watch-update endpoint under the user's
 * configured base URL and turns the reply into a Result. An empty reply or unparsable JSON gives a
 * failure with a fixed message; otherwise the server's own message is passed through.
 */
package net.quatenex.szxy.zj.android.asynctask.user;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.common.UrlConstants;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserWatchTask extends AbstractTask {
	@SuppressWarnings("unused")
	private Context context;

	public UpdateUserWatchTask(Context context, boolean progress) {
		super(context, progress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Needs the first Params to wrap a LoginedUser; any other object fails this cast.
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accountId", user.getAccountId());
		parameters.put("watchId", user.getWatchId());

		String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
				+ UrlConstants.XZ_UPDATEUSERWATCH, parameters, user.getAccountId());
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(result);
		try {
			JSONObject json = new JSONObject(result);
			// Success only when success equals "1" (Constants.OK); a missing success or message
			// field throws JSONException and ends in the catch below.
			if (Constants.OK.equals(json.getString("success"))) {
				return new Result(true, json.getString("message"));
			} else {
				return new Result(false, json.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result(false, "服务器返回错误");
		}
	}

}
