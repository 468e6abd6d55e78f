/*
 * Asks the server to send exam scores by SMS for one exam and class. doHttpRequest takes nine
 * positional params, sends the integer and the three flags as strings, and posts the form to the
 * user's website-config URL. It then maps the JSON reply to a Result<String>.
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
 * 短信成绩发送
 */
public class SendScoreTask extends AbstractTask<String> {

	public SendScoreTask(final Context context, final boolean dialogSwitch) {
		super(context, dialogSwitch);
	}

	protected Result<String> doHttpRequest(final Object... params) {
		// The expected order is user, exam type (Integer), exam id, class id, subject ids and
		// sign. The zero-score, average-score and remark flags follow at indexes 6 to 8.
		final LoginedUser user = (LoginedUser) params[0];
		final Integer examType = (Integer) params[1];
		final String examId = (String) params[2];
		final String classId = (String) params[3];
		final String subjectIds = (String) params[4];
		final String smsSign = (String) params[5];
		final Boolean isSendZeroScore = (Boolean) params[6];
		final Boolean isSendAverageScore = (Boolean) params[7];
		final Boolean isSendRemark = (Boolean) params[8];
		final Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", user.getAccountId());
		// examType.toString() gives the decimal form, so 2 becomes "2". The three Booleans below
		// likewise become "true" or "false", and a null in any of them throws before the request.
		map.put("examTypeStr", examType.toString());
		map.put("examId", examId);
		map.put("classId", classId);
		map.put("subjectIdsStr", subjectIds);
		map.put("smsSign", smsSign);
		map.put("isSendZeroScoreStr", isSendZeroScore.toString());
		map.put("isSendAverageScoreStr", isSendAverageScore.toString());
		map.put("isSendRemarkStr", isSendRemark.toString());
		try {
			String result = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/message/sendScore.htm", map, user
					.getAccountId());
			if (StringUtils.isEmpty(result)) {
				return new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Success needs the string "1". On either branch the server's "message" is
					// what the caller receives.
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
