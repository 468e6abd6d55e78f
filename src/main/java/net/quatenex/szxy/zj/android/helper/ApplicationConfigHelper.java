/*
 * Reads build-time settings from the classpath resource applicationConfig.properties once, in a
 * static initializer, and serves them through static getters. It also keeps the last logged-in
 * user in the preference store: setLastLoginUserInfo writes the user as one JSON string, and
 * getLastLoginedUserInfo parses that string back into a LoginedUser. LocalizationHelper uses the
 * custom edition read here to pick its resource class, so that class depends on this one being
 * initialised first.
 */
package net.quatenex.szxy.zj.android.helper;

import android.content.Context;
import android.util.Log;

import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.enums.Types;

import java.io.IOException;
import java.util.Properties;

import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.enums.UserType;
import net.quatenex.szxy.zj.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zj.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applicationconfig帮助
 *
 */
public abstract class ApplicationConfigHelper {
	private static String KEY_CUSTOM_EDITION = "app.custom.edition";
	private static String KEY_IS_DEV_MODE = "app.devMode";
	private static String KEY_UPGRADE_CHECK_URL = "upgrade.check.url";
	private static String customEdition;
	private static boolean isDevMode;
	private static String upgradeCheckUrl;
	
	static {
		// Runs once, when the class is first used. If loading throws IOException, the error is
		// only logged and props stays empty, so every value below falls back to its default.
		Properties props = new Properties();
		try {
			props.load(ApplicationConfigHelper.class.getResourceAsStream("/applicationConfig.properties"));
		} catch (IOException e) {
			Log.d("ApplicationConfigHelper", "", e);
		}
		customEdition = props.getProperty(KEY_CUSTOM_EDITION, "Common");
		String devModeStr = props.getProperty(KEY_IS_DEV_MODE, "false");
		// Only the exact strings "1" and "true" turn dev mode on; "TRUE", "yes" or a missing key
		// leave it false.
		isDevMode = "1".equals(devModeStr) || "true".equals(devModeStr);
		// There is no default here, so getUpGradeCheckUrl returns null when the key is absent.
		upgradeCheckUrl = props.getProperty(KEY_UPGRADE_CHECK_URL);
	}

	public static String getCustomEdition() {
		return customEdition;
	}

	public static String getLastLoginRegionId(Context context) {
		// The second argument is the value returned when nothing has been saved under the key.
		return (String) PreferenceModel.instance(context).getSystemProperties("szxy.selectedRegion", "330000"
                , Types.STRING);
	
	}

	public static String getLastLoginAccountId(Context context) {
		// Returns an empty string when no account id has been saved.
		return (String) PreferenceModel.instance(context).getSystemProperties("last.login.account.id", ""
                , Types.STRING);
	}

	public static LoginedUser getLastLoginedUserInfo(Context context) {
		// With nothing saved, the default "{}" makes the first getString call throw, so the caller
		// gets a LoginedUser with no fields set.
		String userInfo = (String) PreferenceModel.instance(context).getSystemProperties("last.login.user.info",
				"{}", Types.STRING);

		// Fields are filled in order. A JSONException on any required key stops parsing there and
		// is only logged, so the returned user keeps whatever was set before that key.
		LoginedUser user = new LoginedUser();
		try {
			JSONObject object = new JSONObject(userInfo);
			user.setAccountId(object.getString("accountId"));
			// schoolId, headIcon, schoolName, schoolSwipeCardMode and watchId are optional and
			// fall back to an empty string or 0; every other key must be present.
			user.setSchoolId(object.has("schoolId") == true ? object.getString("schoolId") : "");
			user.setAuth(object.getString("auth"));
			user.setPassword(object.getString("password"));
			user.setRegionId(object.getString("regionId"));
			user.setSessionId(object.getString("sessionId"));
			user.setUserId(object.getString("userId"));
			user.setUserType(UserType.valueOf(object.getInt("userType")));
			user.setUsername(object.getString("username"));
			user.setUserType(UserType.valueOf(object.getInt("userType")));
			user.setName(object.getString("name"));
			user.setHeadIcon(object.has("headIcon") == true ? object.getString("headIcon") : "");
			user.setSchoolName(object.has("schoolName") == true ? object.getString("schoolName") : "");
			// The website config is not taken from the stored JSON but built again from
			// WebsiteConfigModel for the current custom edition.
			user.setWebsiteConfig(new WebsiteConfigModel(context).getWebsiteConfig(ApplicationConfigHelper.getCustomEdition()));
			
			user.setSchoolSwipeCardMode(object.has("schoolSwipeCardMode") == true ? object.getInt("schoolSwipeCardMode"):
			    0);
			user.setAllowReplySms(object.getBoolean("allowReplySms"));
			user.setSchoolAdmin(object.getBoolean("isSchoolAdmin"));
			user.setGradeChargeTeacher(object.getBoolean("isGradeChargeTeacher"));
			user.setClassChargeTeacher(object.getBoolean("isClassChargeTeacher"));
			user.setCourseChargeTeacher(object.getBoolean("isCourseChargeTeacher"));
			user.setNormalTeacher(object.getBoolean("isNormalTeacher"));
			user.setAllowSendTeacherSms(object.getBoolean("isAllowSendTeacherSms"));
			user.setScore(object.getInt("score"));
			user.setWatchId(object.has("watchId") == true ? object.getString("watchId") : "");
		}
		catch (JSONException e) {
			LogUtils.error(e);
		}

		return user;
	}

	public static void setLastLoginUserInfo(Context context, LoginedUser user) {
		// Writes the user as one JSON string under the key that getLastLoginedUserInfo reads, so
		// the key names must match that method. userType is stored as its int value so that
		// UserType.valueOf(int) can restore it.
		PreferenceModel preferenceModel = PreferenceModel.instance(context);
		JSONObject object = new JSONObject();
		try {
			object.put("accountId", user.getAccountId());
			object.put("schoolId", user.getSchoolId());
			object.put("auth", user.getAuth());
			object.put("password", user.getPassword());
			object.put("regionId", user.getRegionId());
			object.put("sessionId", user.getSessionId());
			object.put("userId", user.getUserId());
			object.put("username", user.getUsername());
			object.put("userType", user.getUserType().getValue());
			object.put("name", user.getName());
			object.put("headIcon", user.getHeadIcon());
			object.put("schoolName", user.getSchoolName());
			
			object.put("schoolSwipeCardMode", user.getSchoolSwipeCardMode());
			object.put("headIcon", user.getHeadIcon());
			object.put("websiteConfig", user.getWebsiteConfig());
			object.put("sessionId", user.getSessionId());
			object.put("allowReplySms", user.isAllowReplySms());
			object.put("isSchoolAdmin", user.isSchoolAdmin());
			object.put("isGradeChargeTeacher", user.isGradeChargeTeacher());
			object.put("isClassChargeTeacher", user.isClassChargeTeacher());
			object.put("isCourseChargeTeacher", user.isCourseChargeTeacher());
			object.put("isNormalTeacher", user.isNormalTeacher());
			object.put("isAllowSendTeacherSms", user.isAllowSendTeacherSms());
			object.put("score", user.getScore());
			object.put("watchId", user.getWatchId());
			// The user is saved only after every put succeeds; a JSONException leaves the
			// previously stored user unchanged.
			preferenceModel.saveSystemProperties("last.login.user.info", object.toString(), Types.STRING);
		}
		catch (JSONException e) {
			LogUtils.error(e);
		}
	}

	/**
	 * 区域ID，取自当前定制版的本地资源
	 * 
	 * @return the regionIdOfCustomEdition
	 */
	public static String getRegionIdOfCustomEdition() {
		// Calling this triggers LocalizationHelper's static setup, which in turn reads
		// getCustomEdition from this class.
		return LocalizationHelper.getRegionId();
	}

	public static boolean isDevMode() {
		return isDevMode;
	}
	
	public static String getUpGradeCheckUrl() {
		return upgradeCheckUrl;
	}
}
