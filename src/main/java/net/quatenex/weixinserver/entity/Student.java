/*
 * Holds one student's record, its display fields and the list of linked Parent records. The int
 * codes sex and studyMode are turned into enums on demand by getSexEnum and getStudyModeEnum,
 * while the string forms sexStr, studyModeStr, birthdayStr and birthdayDate are stored separately
 * and never kept in step with them. The three parent getters walk the parents list on each call
 * and cache their joined text back into fields that have no setters. Other flags and the error tip
 * are only stored here for callers.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.selmelia.andframe.bigapple.utils.Validators;
import net.quatenex.weixinserver.entity.unicard.SmsSendOccasionEnum;

@SuppressWarnings("all")
public class Student implements Serializable{

	private static final long serialVersionUID = 8517736278168949880L;
	
	private String id;  //ID
	private String schoolId;  //所属学校.
	private String levelStr;
	private String code;
	private String name;    //学生姓名
	private String phone;
	private String classId;
	private String cardNumber;
	
	private String classInnerCode;
	private String idCard;
	private String nativePlace;
	private Date birthday;
	/**
	 * A second string form of the birth date beside birthdayStr; neither is derived from birthday.
	 */
	private String birthdayDate;
	
	private String birthdayStr;
	
	private String sexStr;
	private String studyModeStr;
	/**
	 * Expected to hold a SexEnum code (1 or 2, 0 for unknown); getSexEnum maps any other value to
	 * UNKOWN.
	 */
	private int sex;
	private int studyMode;
	private boolean allowLeave;
	/**
	 * Starts as a new instance, so getClazz is non-null until setClazz replaces it; classId and
	 * className are set separately and are not synced with it.
	 */
	private Class clazz = new Class();
	private String className;
	private Date creationTime;
	private boolean hasAccount;
	
	private Date graduateDate;
	private String accountId;
	private String userId;
	/**
	 * May stay null; getParents and the three joined-text getters each handle that case
	 * themselves.
	 */
	private List<Parent> parents;
	/**
	 * Written only by getParentName, never by a setter, so it holds the last joined value, or null
	 * before the first call.
	 */
	private String parentName;  //家长姓名.
	private String parentPhone;
	private String parentRelation;
	
	/**
	 * hasAccount, hasNormalAccount and hasPreParentAccount are three separate flags; none is
	 * computed from another.
	 */
	private boolean hasNormalAccount;
	
	private String userName;       //学生账号
	private String parentPayPhone;
	private boolean isAdd;
	/**
	 * Starts true, unlike the other boolean flags, which default to false.
	 */
	private boolean isNormal = true;
	private String errorTip;

	private boolean hasPreParentAccount; //是否已开通预充值账号
	
	private boolean isCanAuthorization;//是否可以授权
	
	private MmsAuthorizationAuthType mmsAuthorizationAuthType;//授权权限
	
	/**
	 * Stored independently of unicardSendOccasion; nothing here converts one into the other.
	 */
	private SmsSendOccasionEnum smsSendOccasionEnum;		//短信定制
	
	private int unicardSendOccasion;	//短信定制
	
	private String parentRealName;  //家长真实姓名
	private String headIcon;    //学生头像
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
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
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public String getClassInnerCode() {
		return classInnerCode;
	}

	public void setClassInnerCode(String classInnerCode) {
		this.classInnerCode = classInnerCode;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getNativePlace() {
		return nativePlace;
	}
	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getBirthdayStr() {
		return birthdayStr;
	}

	public void setBirthdayStr(String birthdayStr) {
		this.birthdayStr = birthdayStr;
	}

	public String getSexStr() {
		return sexStr;
	}

	public void setSexStr(String sexStr) {
		this.sexStr = sexStr;
	}

	public String getStudyModeStr() {
		return studyModeStr;
	}

	public void setStudyModeStr(String studyModeStr) {
		this.studyModeStr = studyModeStr;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	
	/**
	 * sex defaults to 0, so a student whose sex was never set returns UNKOWN.
	 */
	public SexEnum getSexEnum(){
		return SexEnum.valueOf(sex);
	}
	
	public StudyMode getStudyModeEnum() {
		return StudyMode.valueOf(studyMode);
	}
	
	public int getStudyMode() {
		return studyMode;
	}

	public void setStudyMode(int studyMode) {
		this.studyMode = studyMode;
	}

	public boolean hasAccount() {
		return hasAccount;
	}

	public void setHasAccount(boolean hasAccount) {
		this.hasAccount = hasAccount;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getGraduateDate() {
		return graduateDate;
	}

	public void setGraduateDate(Date graduateDate) {
		this.graduateDate = graduateDate;
	}

	/**
	 * @return 账号，如果账号为空，则返回”无“
	 */
	public String getAccountId() {
		// When Validators.isEmpty reports the field empty, the text "无" comes back instead, so a
		// stored "无" and an empty value read back the same.
		if(Validators.isEmpty(accountId)){
			return "无";
		}
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * @return the parents
	 */
	public List<Parent> getParents() {
		// Collections.emptyList() is immutable, so adding to the result throws
		// UnsupportedOperationException when no list was set; otherwise the stored list itself
		// comes back, and changes to it write through.
		if(parents == null){
			return Collections.emptyList();
		}
		return parents;
	}

	/**
	 * @param parents the parents to set
	 */
	public void setParents(List<Parent> parents) {
		this.parents = parents;
	}
	
	public String getParentName() {
		StringBuffer sb = new StringBuffer();
		// Returns "" without touching the cached parentName, so a value set by an earlier call
		// survives after setParents(null).
		if(parents == null){
			return "";
		}
		for(Parent parent : parents){
			// A parent whose name is null adds the text "null", as StringBuffer.append does.
			sb.append(parent.getName());
			sb.append(";");
		}
		// Drops the trailing separator: names "A" and "B" build "A;B;" and leave "A;B"; an empty
		// list leaves sb empty and gives "".
		parentName = sb.length() == 0 ? "" : sb.toString().substring(0,sb.toString().length()-1);
		return parentName;
	}

	public String getParentPhone() {
		StringBuffer sb = new StringBuffer();
		if(parents == null){
			return "";
		}
		for(Parent parent : parents){
			sb.append(parent.getPhone());
			sb.append(";");
		}
		// The same join as getParentName, over phones; e.g. two parents give "phone1;phone2", and
		// the result is cached in parentPhone.
		parentPhone = sb.length() == 0 ? "" : sb.toString().substring(0,sb.toString().length()-1);
		return parentPhone;
	}

	public String getParentRelation() {
		StringBuffer sb = new StringBuffer();
		if(parents == null){
			return "";
		}
		for(Parent parent : parents){
			// Each code goes through RelationEnum, so an unrecognised relation joins as "未知亲属"
			// rather than a number; e.g. codes 51 and 52 give "父亲;母亲".
			sb.append(Parent.RelationEnum.valueOf(parent.getRelation()).getDescription());
			sb.append(";");
		}
		parentRelation = sb.length() == 0 ? "" : sb.toString().substring(0,sb.toString().length()-1);
		return parentRelation;
	}

	/**
	 * 默认返回false
	 * @return 是否允许请假
	 */
	public boolean isAllowLeave() {
		return allowLeave;
	}

	public void setAllowLeave(boolean allowLeave) {
		this.allowLeave = allowLeave;
	}

	public boolean isHasNormalAccount() {
		return hasNormalAccount;
	}

	public void setHasNormalAccount(boolean hasNormalAccount) {
		this.hasNormalAccount = hasNormalAccount;
	}

	public String getLevelStr() {
		return levelStr;
	}

	public void setLevelStr(String levelStr) {
		this.levelStr = levelStr;
	}
	

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getParentPayPhone() {
		return parentPayPhone;
	}

	public void setParentPayPhone(String parentPayPhone) {
		this.parentPayPhone = parentPayPhone;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}


	public String getErrorTip() {
		return errorTip;
	}

	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}

	public boolean isHasPreParentAccount() {
		return hasPreParentAccount;
	}

	public void setHasPreParentAccount(boolean hasPreParentAccount) {
		this.hasPreParentAccount = hasPreParentAccount;
	}

	public String getBirthdayDate() {
		return birthdayDate;
	}

	public void setBirthdayDate(String birthdayDate) {
		this.birthdayDate = birthdayDate;
	}

	public int getUnicardSendOccasion() {
		return unicardSendOccasion;
	}

	public void setUnicardSendOccasion(int unicardSendOccasion) {
		this.unicardSendOccasion = unicardSendOccasion;
	}

	public SmsSendOccasionEnum getSmsSendOccasionEnum() {
		return smsSendOccasionEnum;
	}

	public void setSmsSendOccasionEnum(SmsSendOccasionEnum smsSendOccasionEnum) {
		this.smsSendOccasionEnum = smsSendOccasionEnum;
	}

	public String getParentRealName() {
		return parentRealName;
	}

	public void setParentRealName(String parentRealName) {
		this.parentRealName = parentRealName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public MmsAuthorizationAuthType getMmsAuthorizationAuthType() {
		return mmsAuthorizationAuthType;
	}

	public void setMmsAuthorizationAuthType(
			MmsAuthorizationAuthType mmsAuthorizationAuthType) {
		this.mmsAuthorizationAuthType = mmsAuthorizationAuthType;
	}

	public boolean isCanAuthorization() {
		return isCanAuthorization;
	}

	public void setCanAuthorization(boolean isCanAuthorization) {
		this.isCanAuthorization = isCanAuthorization;
	}

	/**
	 * A fixed classId constant for callers; nothing in this class assigns it to classId.
	 */
	public static final String NEW_STUDENT_CLASS_ID = "00000000000000000000000000000000";
}
