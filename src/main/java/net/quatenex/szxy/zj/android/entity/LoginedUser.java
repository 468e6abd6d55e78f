/*
 * Holds the state of the user who is currently logged in. This covers cloud account and user ids,
 * credentials, school and region, session values, the website configuration, device ids and a set
 * of permission flags. The three role checks compare userType against UserType constants, so with
 * no type set all three return false. The teacher sub-role flags are separate fields, and no code
 * here ties them to userType.
 */
package net.quatenex.szxy.zj.android.entity;

import net.quatenex.szxy.zj.android.enums.UserType;

/**
 * 当前登录用户
 */
public class LoginedUser {

	private String accountId;// 云端用户账号id
	private String userId;// 云端用户Id
	private String username;// 用户名
	private String password;// 明文密码
	private String name;
	private String phone;
	private String schoolId;
	private String schoolName;
	private String regionId;// 云端用户账号所在区域id
	private String sessionId;
	private String auth;
	private String headIcon;// 头像
	private UserType userType;
	/**
	 * Held by reference, so the WebsiteConfig object is shared with whoever set it, and changes
	 * made to it are seen through this user as well.
	 */
	private WebsiteConfig websiteConfig;
	private int schoolSwipeCardMode;
	private int score;
	private String watchId;
	private String imei;
	private String logId;
	private boolean locked;
	/**
	 * Kept as text rather than a Date, so any parsing is left to the reader.
	 */
	private String feezeTime;
	private boolean allowReplySms;
	/**
	 * The role flags are independent booleans, so one user can have several set, e.g. both
	 * classChargeTeacher and courseChargeTeacher true.
	 */
	private boolean schoolAdmin;
	private boolean gradeChargeTeacher;
	private boolean classChargeTeacher;
	private boolean courseChargeTeacher;
	private boolean normalTeacher;
	private boolean allowSendTeacherSms;

	public boolean isTeacher() {
		// Compares with ==, which is correct for enum constants and does not throw when userType
		// is null.
		return UserType.TEACHER == userType;
	}

	public boolean isParent() {
		return UserType.PARENT == userType;
	}

	public boolean isStudent() {
		return UserType.STUDENT == userType;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		// Setting the type changes what isTeacher, isParent and isStudent return. Since the field
		// holds one value, at most one of them is true at a time.
		this.userType = userType;
	}

	public WebsiteConfig getWebsiteConfig() {
		return websiteConfig;
	}

	public void setWebsiteConfig(WebsiteConfig websiteConfig) {
		this.websiteConfig = websiteConfig;
	}

	public int getSchoolSwipeCardMode() {
		return schoolSwipeCardMode;
	}

	public void setSchoolSwipeCardMode(int schoolSwipeCardMode) {
		this.schoolSwipeCardMode = schoolSwipeCardMode;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	/**
	 * locked and feezeTime are set separately; nothing here derives one from the other.
	 */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getFeezeTime() {
		return feezeTime;
	}

	public void setFeezeTime(String feezeTime) {
		this.feezeTime = feezeTime;
	}

	public boolean isAllowReplySms() {
		return allowReplySms;
	}

	public void setAllowReplySms(boolean allowReplySms) {
		this.allowReplySms = allowReplySms;
	}

	public boolean isSchoolAdmin() {
		return schoolAdmin;
	}

	public void setSchoolAdmin(boolean schoolAdmin) {
		this.schoolAdmin = schoolAdmin;
	}

	public boolean isGradeChargeTeacher() {
		return gradeChargeTeacher;
	}

	public void setGradeChargeTeacher(boolean gradeChargeTeacher) {
		this.gradeChargeTeacher = gradeChargeTeacher;
	}

	public boolean isClassChargeTeacher() {
		return classChargeTeacher;
	}

	public void setClassChargeTeacher(boolean classChargeTeacher) {
		this.classChargeTeacher = classChargeTeacher;
	}

	public boolean isCourseChargeTeacher() {
		return courseChargeTeacher;
	}

	public void setCourseChargeTeacher(boolean courseChargeTeacher) {
		this.courseChargeTeacher = courseChargeTeacher;
	}

	public boolean isNormalTeacher() {
		return normalTeacher;
	}

	public void setNormalTeacher(boolean normalTeacher) {
		this.normalTeacher = normalTeacher;
	}

	public boolean isAllowSendTeacherSms() {
		return allowSendTeacherSms;
	}

	public void setAllowSendTeacherSms(boolean allowSendTeacherSms) {
		this.allowSendTeacherSms = allowSendTeacherSms;
	}
}
