/*
 * Maps one module-usage record between this object and the mp_module_mining table. It provides
 * column-name constants, toContentValues for writing a row and getAllColumns for reading one. Each
 * row carries its own copy of the user, school, phone and region. creationTime is the only field
 * given a default when the row is written.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

import java.util.Date;

import net.quatenex.szxy.zj.android.util.DateUtils;

/**
 * One row of mp_module_mining, a record of one module use kept until it is uploaded.
 */
public class MpModuleMining {

	public static final String TABLE_NAME = "mp_module_mining";

	public static final String ID = "id";
	public static final String MODULE_ID = "module_id";// 模块ID
	public static final String USER_ID = "user_id";
	public static final String USERNAME = "username";
	public static final String SCHOOL_ID = "school_id";
	public static final String PHONE = "phone";
	public static final String REGION_ID = "region_id";
	public static final String OWNER_TYPE = "owner_type";// 用户类型
	public static final String PLATFORM_TYPE = "platform_type";// 平台类型
	public static final String NAME = "name";
	public static final String CREATION_TIME = "creation_time";// 创建时间

	private String id;
	private String moduleId;
	private String userId;
	private String username;
	private String schoolId;
	private String phone;
	private String regionId;
	private int ownerType;
	private int platformType;
	private String name;
	private Date creationTime;

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		// id is copied as given; toContentValues does not generate one, so a null id is stored as
		// NULL.
		values.put(ID, id);
		values.put(MODULE_ID, moduleId);
		values.put(USER_ID, userId);
		values.put(USERNAME, username);
		values.put(SCHOOL_ID, schoolId);
		values.put(PHONE, phone);
		values.put(REGION_ID, regionId);
		// owner_type and platform_type are INTEGER columns held as ints, so an unset value is
		// written as 0.
		values.put(OWNER_TYPE, ownerType);
		values.put(PLATFORM_TYPE, platformType);
		values.put(NAME, name);
		// A null time is saved as the current moment, as in MsgList.
		values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));

		return values;
	}

	public static String[] getAllColumns() {
		// Column order matches the mp_module_mining CREATE TABLE in DBHelper, so a cursor opened
		// with this array has the same column indexes as a full select.
		String[] columns = new String[] { ID, MODULE_ID, USER_ID, USERNAME, SCHOOL_ID, PHONE, REGION_ID, OWNER_TYPE,
				PLATFORM_TYPE, NAME, CREATION_TIME };

		return columns;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public int getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
