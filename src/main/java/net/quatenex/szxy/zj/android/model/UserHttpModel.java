/*
 * Static helpers that post the logged-in user's account or user id to endpoints under the site's
 * getEtohUrl base and turn the JSON replies into values or Result objects. Every reply is treated
 * as successful only when its "success" field is "1"; otherwise the server's "message" is passed
 * on. choiceOtherAccount does its request on its own thread and uses the given Handler to show the
 * chooser dialog, toasts and progress dismissal. The other methods make the request on the
 * caller's thread and return directly.
 */
package net.quatenex.szxy.zj.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zj.android.activity.LoginActivity;
import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;
import net.quatenex.szxy.zj.android.util.SecurityUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserHttpModel {
	/**
	 * 查看同账号的用户，选择其中的另一个用户登录
	 */
	public static void choiceOtherAccount(final LoginedUser user, final Activity context, final Handler handler){
		// A null user returns before any progress dialog is shown.
		if(user==null){
			return;
		}
		// The dialog is shown before the thread starts; the finally block dismisses it through the
		// handler on every outcome.
		final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(context, "加载中...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String server = user.getWebsiteConfig().getEtohUrl();// 服务器地址
				String urlPath = "/user/querySameAccountsByAccountId.htm";
				String url = server + urlPath;
				Map<String,String> params = new HashMap<String,String>();
				params.put("accountId", user.getAccountId());
				try {
					String jsonResult = HttpUtils.requestURLPost(url, params, user.getAccountId());
					if (!StringUtils.isEmpty(jsonResult)) {
						JSONObject json = new JSONObject(jsonResult);
						boolean success = "1".equals(json.getString("success"));
						if (success) {
							
							final JSONArray objectArray = json.getJSONArray("users");
							// items is filled in the same order as objectArray, so the index
							// "which" chosen in the dialog selects the matching JSON user.
							final String[] items = new String[objectArray.length()];
							for (int i = 0, len = objectArray.length(); i < len; i++) {
								items[i] = objectArray.getJSONObject(i).getString("name");
							}
							// The chooser dialog is created inside handler.post, so it is built on
							// the handler's thread rather than the worker thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Passing -1 means no entry is preselected.
									new AlertDialog.Builder(context).setTitle("请选择您要登录的账号").setCancelable(true).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
											try {
												JSONObject object = objectArray.getJSONObject(which);
												intent.setClass(context, LoginActivity.class);
												intent.putExtra("is.auto.login", true);
												intent.putExtra("auto.login.username", object.getString("username"));
												// The stored password is run through
												// SecurityUtils.decodeBySelf before LoginActivity
												// receives it for automatic login.
												intent.putExtra("auto.login.password", SecurityUtils.decodeBySelf(object.getString("password")));
												context.startActivity(intent);
											} catch (Exception e) {
												LogUtils.error("",e);
											}
											
											// Dismissing the dialog, closing the message client
											// and finishing this activity run even if building the
											// intent failed.
											dialog.dismiss();
											MsgClient.getInstance().close();
											context.finish();
										}
									}).create().show();
								}
							});
						} else {
							ToastUtils.displayTextShort2Handler(context, json.getString("message"), handler);
						}
					} else {
						ToastUtils.displayTextShort2Handler(context, "连接服务器失败", handler);
					}
				} catch (Exception e) {
					// Parse or request errors are only logged here; the user sees no toast.
					LogUtils.error("",e);
				}finally{
					ProgressDialogUtil.dismis(progressDialog, handler);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 根据账号ID获取用户密码
	 */
	public static String getUserPasswordByAccountId(LoginedUser loginedUser){
		String accountId = loginedUser.getAccountId();
		// An empty account id returns "" without making a request.
		if (Validators.isEmpty(accountId)) {
			return "";
		}
		Map<String,String> params = new HashMap<String,String>();
		params.put("accountId", accountId);
		String urlp = loginedUser.getWebsiteConfig().getEtohUrl()+"/user/getPasswordByAccountId.htm";
		String responseStr = HttpUtils.requestURLPost(urlp, params, accountId);
		
		// An empty or unparsable response is handled by the catch block, so every failure yields
		// "".
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			Object success = jsonObject.get("success");
			// success is compared as an Object, so only the string "1" counts; a numeric 1 in the
			// JSON leads to "".
			if("1".equals(success)){
				return SecurityUtils.decodeBySelf((String)jsonObject.get("message"));
			}else{
				return "";
			}
			
		} catch (Exception e) {
			LogUtils.error("解析Json出错");
			return "";
		}

	}

	/**
	 * 根据用户ID得到该用户的账号信息
	 * @param loginedUser
	 */
	public static Result getAccountByUserId(LoginedUser loginedUser) {
		String userId = loginedUser.getUserId();
		if (Validators.isEmpty(userId)) {
			return new Result(false, "传入的用户编号不能为空");
		}
		
		Map<String,String> params = new HashMap<String,String>();
		// The user id is sent as both accountId and userId and is also passed as the request's
		// third argument.
		params.put("accountId", userId);
		params.put("userId", userId);
		String urlp = loginedUser.getWebsiteConfig().getEtohUrl()+"/user/getAccountByUserId.htm";
		String responseStr = HttpUtils.requestURLPost(urlp, params, userId);
		if (StringUtils.isEmpty(responseStr)) {
			return new Result(false, "连接服务器失败");
		}
		
		LogUtils.debug(responseStr);
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			// Every account field read below must be present; a missing key or a non-integer "sex"
			// throws JSONException and ends in the generic server-error result.
			boolean success = "1".equals(jsonObject.getString("success"));
			if (success) {
				Account account = new Account();
				JSONObject aj = jsonObject.getJSONObject("account");
				account.setUsername(aj.getString("username"));
				account.setEmail(aj.getString("email"));
				account.setHomepage(aj.getString("homepage"));
				account.setMsn(aj.getString("msn"));
				account.setNickname(aj.getString("nickname"));
				account.setNumberId(aj.getString("numberId"));
				account.setPhone(aj.getString("phone"));
				account.setQq(aj.getString("qq"));
				account.setRealName(aj.getString("realName"));
				account.setSex(aj.getInt("sex"));
				account.setPassword(SecurityUtils.decodeBySelf(aj.getString("password")));
				// On success, the Account is carried as the Result's third argument and the
				// message is null.
				return new Result(true, null, account);
			} else {
				return new Result(false, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("",e);
		}
		return new Result(false, "服务器返回错误");
	}

	public static Result getTeaGroupAndCourseInfo(LoginedUser loginedUser) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("accountId", loginedUser.getAccountId());
		String urlp = loginedUser.getWebsiteConfig().getEtohUrl()+"/user/getTeaGroupAndCourseInfo.htm";
		String responseStr = HttpUtils.requestURLPost(urlp, params, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseStr)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(responseStr);
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			boolean success = "1".equals(jsonObject.getString("success"));
			if (success) {
				Map<String,String> result = new HashMap<String, String>();
				// Both keys are optional in the reply; a missing key becomes an empty string
				// instead of an error.
				result.put("groupsStr",jsonObject.has("groupsStr")?jsonObject.getString("groupsStr"):"");
				result.put("subjectsStr",jsonObject.has("subjectsStr")?jsonObject.getString("subjectsStr"):"");
				return new Result(true, null, result);
			} else {
				return new Result(false, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("",e);
		}
		return new Result(false, "服务器返回错误");
	}

	/**
	 * 获取家长,学生,班主任的一些信息
	 * @param loginedUser
	 * @return
	 */
	public static Result getParStuClassTeaInfo(LoginedUser loginedUser) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("accountId", loginedUser.getAccountId());
		String urlp = loginedUser.getWebsiteConfig().getEtohUrl()+"/user/getParStuClassTeaInfo.htm";
		String responseStr = HttpUtils.requestURLPost(urlp, params, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseStr)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(responseStr);
		try {
			JSONObject jsonObject = new JSONObject(responseStr);
			boolean success = "1".equals(jsonObject.getString("success"));
			if (success) {
				Map<String,String> result = new HashMap<String, String>();
				// Unlike getTeaGroupAndCourseInfo, all three keys are required; if any one is
				// missing, the generic server-error result is returned.
				result.put("classGradeStr",jsonObject.getString("classGradeStr"));
				result.put("classStr",jsonObject.getString("classStr"));
				result.put("teacherCourseTeaStr", jsonObject.getString("teacherCourseTeaStr"));
				return new Result(true, null, result);
			} else {
				return new Result(false, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("",e);
		}
		return new Result(false, "服务器返回错误");
	}

}
