/*
 * Maps one remembered login between this object and the login_user table. toContentValues builds
 * the row for an insert or update, and getAllColumns lists the column names in table order for
 * queries. autoLogin is stored as 1 or 0, and the times are stored as second-precision text from
 * DateUtils.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import java.util.Date;

import net.quatenex.szxy.zj.android.util.DateUtils;

/**
 * One row of login_user, a user who has logged in on this device, keyed by region_id and
 * username. name and headIcon have no column.
 */
public class LoginUser {

	public static final String TABLE_NAME = "login_user";

	public static final String REGION_ID = "region_id";// 区域ID
	public static final String USERNAME = "username";// 用户名
	public static final String PASSWORD = "password";// 密码
	public static final String AUTO_LOGIN = "auto_login";// 是否自动登录
	public static final String CREATION_TIME = "creation_time";// 创建时间
	public static final String MODIFY_TIME = "modify_time";// 修改时间

	private String regionId;
	private String username;
	private String password;
	/**
	 * Kept here as a boolean and stored in an INTEGER column.
	 */
	private boolean autoLogin;
	private Date creationTime;
	private Date modifyTime;

	private String name;
	private String headIcon;

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put(REGION_ID, regionId);
		values.put(USERNAME, username);
		values.put(PASSWORD, password);
		// SQLite has no boolean type, so the flag becomes the INTEGER 1 or 0 of the auto_login
		// column.
		values.put(AUTO_LOGIN, autoLogin ? 1 : 0);
		// A null time is saved as the current moment, as in MsgList.
		values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
		// Each time is defaulted on its own. A new row with both times null therefore gets two
		// separate Date values, and if a second boundary falls between them, the stored texts
		// differ by one second.
		values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));

		return values;
	}

	public static String[] getAllColumns() {
		// Same order as the login_user CREATE TABLE in DBHelper; a column added there also needs
		// adding here and in toContentValues.
		String[] columns = new String[] { REGION_ID, USERNAME, PASSWORD, AUTO_LOGIN, CREATION_TIME, MODIFY_TIME };

		return columns;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
}
