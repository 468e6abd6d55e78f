/*
 * Records which app modules a logged-in user opens, keeps those records in a local table, and
 * sends them to the server in batches. addMpModuleMining builds a record from the user and module
 * type, stores it through the DAO, then calls uploadMpModuleMinings. uploadMpModuleMinings uploads
 * only once at least five rows are stored, while uploadMpModuleMinings2 uploads whenever any row
 * exists. Both read the rows first, run uploadMpModuleMiningsTask on a new thread, and delete
 * exactly those rows by id only if the returned message is "true". The shared singleton's context
 * is what the network check uses.
 */
package net.quatenex.szxy.zj.android.model;

import android.content.Context;

import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import net.quatenex.szxy.zj.android.util.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zj.android.db.DaoFactory;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.MpModuleMining;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleMiningModel {
	
	/**
	 * One shared instance for the whole app; its context field is overwritten by instance(...)
	 * calls, so the network check in uploadMpModuleMiningsTask uses the most recently passed
	 * context.
	 */
	private static final ModuleMiningModel instance = new ModuleMiningModel();
	
	private Context context;
	
	public static ModuleMiningModel instance(final Context context){
		// The context is replaced only when a different object is passed; passing the same context
		// again leaves the field unchanged.
		if(instance.context != context){
			instance.context = context;
		}
		return instance;
	}
	
	/**
	 * 新建模块挖掘
	 * @param moduleType
	 * @param loginedUser
	 */
	public void addMpModuleMining(ModuleType moduleType, LoginedUser loginedUser){
		MpModuleMining mpMiningModule = new MpModuleMining();
		// This generated id is sent as "id" in the upload JSON and is the key used to delete the
		// row after a successful upload.
		mpMiningModule.setId(UUIDUtils.createId());
		mpMiningModule.setUserId(loginedUser.getUserId());
		mpMiningModule.setUsername(loginedUser.getUsername());
		mpMiningModule.setSchoolId(loginedUser.getSchoolId());
		mpMiningModule.setPhone(loginedUser.getPhone());
		// ownerType holds the numeric value of the user's type enum, not the enum itself.
		mpMiningModule.setOwnerType(loginedUser.getUserType().getValue());
		// Every record created here gets platformType 4.
		mpMiningModule.setPlatformType(4);
		mpMiningModule.setName(loginedUser.getName());
		// The module enum's numeric value is stored as text, e.g. a value of 3 becomes "3".
		mpMiningModule.setModuleId(String.valueOf(moduleType.getValue()));
		DaoFactory.getMpmoduleminingdao().addMpModuleMiningIfNotExists(mpMiningModule);
		// An upload is attempted after every add, but it only goes ahead once the stored count
		// reaches the threshold.
		uploadMpModuleMinings(loginedUser);
	}
	
	/**
	 * 当缓存达到五条时自动上传
	 * @param loginedUser
	 */
	public void uploadMpModuleMinings(final LoginedUser loginedUser){
		int dataCount = DaoFactory.getMpmoduleminingdao().queryDataCount();
		// Threshold check: with 4 stored rows nothing happens, and with 5 all rows returned by
		// getMpModuleMinings are sent.
		if(dataCount>=5){
			// The list is read on the calling thread before the worker starts, so only these rows
			// are deleted later; rows added during the upload stay stored for the next attempt.
			final List<MpModuleMining> mList = DaoFactory.getMpmoduleminingdao().getMpModuleMinings();
			Thread thread = new Thread(){
				public void run() {
					super.run();
					Result result = uploadMpModuleMiningsTask(loginedUser,mList);
					// uploadMpModuleMiningsTask sets the message to "true" only when the server
					// reports success, so on any failure the rows remain stored and are sent again
					// later.
					if("true".equals(result.getMessage()))
					{
						List<String> mpModuleMiningsId = new ArrayList<String>();
						for(MpModuleMining mpModuleMiningItem : mList) {
							mpModuleMiningsId.add(mpModuleMiningItem.getId());
						}
						DaoFactory.getMpmoduleminingdao().deleteMpModuleMiningsById(mpModuleMiningsId);
					}
				}
			};
			thread.start();
		}
		
	}
	
	/**
	 * 只要有缓存就上传
	 * @param loginedUser
	 */
	public void uploadMpModuleMinings2(final LoginedUser loginedUser){
		int dataCount = DaoFactory.getMpmoduleminingdao().queryDataCount();
		// This is the same flow as uploadMpModuleMinings, except that a single stored row is
		// enough to trigger an upload.
		if(dataCount>0){
			final List<MpModuleMining> mList = DaoFactory.getMpmoduleminingdao().getMpModuleMinings();
			Thread thread = new Thread(){
				public void run() {
					super.run();
					Result result = uploadMpModuleMiningsTask(loginedUser,mList);
					if("true".equals(result.getMessage()))
					{
						List<String> mpModuleMiningsId = new ArrayList<String>();
						for(MpModuleMining mpModuleMiningItem : mList) {
							mpModuleMiningsId.add(mpModuleMiningItem.getId());
						}
						DaoFactory.getMpmoduleminingdao().deleteMpModuleMiningsById(mpModuleMiningsId);
					}
				}
			};
			thread.start();
		}
		
	}
	
	/**
	 * 同步模块使用统计
	 * @return
	 */
	public Result<String> uploadMpModuleMiningsTask(final LoginedUser loginedUser, List<MpModuleMining> mList){
		Result result;
		// An empty list or no network returns failure with a null message; the callers'
		// "true".equals(null) check is then false, so nothing is deleted.
		if(Validators.isEmpty(mList)){
			result = new Result(false, null);
			return result;
		}
		//如果没有网络
		if(!ContextUtils.hasNetwork(context)) {
			result = new Result(false, null);
			return result;
		}
		
		JSONArray jsonArray = new JSONArray();
		// Each record becomes one JSON object. If a put throws JSONException, that record is
		// logged and left out of the array, and the remaining records are still sent.
		for(MpModuleMining mpModuleMine : mList){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", mpModuleMine.getId());
				jsonObj.put("moduleId", mpModuleMine.getModuleId());
				jsonObj.put("name", mpModuleMine.getName());
				jsonObj.put("ownerType", mpModuleMine.getOwnerType());
				jsonObj.put("phone", mpModuleMine.getPhone());
				jsonObj.put("platformType", mpModuleMine.getPlatformType());
				jsonObj.put("schoolId", mpModuleMine.getSchoolId());
				jsonObj.put("userId", mpModuleMine.getUserId());
				jsonObj.put("username", mpModuleMine.getUsername());
				jsonObj.put("creationTime", DateUtils.date2StringBySecond(mpModuleMine.getCreationTime()));
				jsonArray.put(jsonObj);
			} catch (JSONException e) {
				LogUtils.error(e);
			}
		}
		
		// The server receives the account id plus the whole batch as JSON array text under
		// "mListStr".
		Map<String,String> params = new HashMap<String,String>();
		params.put("accountId", loginedUser.getAccountId());
		params.put("mListStr",jsonArray.toString());
		String responseStr;
		try {
			String urlp = loginedUser.getWebsiteConfig().getEtohUrl()+"/api/uploadModuleMining.htm";
			responseStr = HttpUtils.requestURLPost(urlp, params, loginedUser.getAccountId());
			if (StringUtils.isEmpty(responseStr)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(responseStr);
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					// Success means the "success" field equals the string "1"; any other value
					// yields a failure carrying the server's "message".
					boolean success =  "1".equals(jsonObject.getString("success"));
					if(success){
						result = new Result(true, "true");
					} else{
						result = new Result(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Any other exception during URL building or the request becomes a generic failure
			// without logging.
			result = new Result(false, "请求异常");
		}

		return result;
	}
}
