/*
 * Holds one user record as a plain serializable bean: identity and login data, role, school,
 * phones, payment and fee-service details, and teacher duty flags. Each value is read and written
 * through its own getter and setter, none of which checks its input. Role is not stored as
 * separate flags but derived from the integer ownerType by comparing it with OwnerType values, and
 * getPassportAccountType turns that role into a numeric account code. Equality and hashing depend
 * on id alone, so two instances with the same id are equal whatever their other fields hold, and
 * id must not change while an instance sits in a hash-based collection.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * 用户实体
 */
public class User implements Serializable {

    /**
     * Fixed version tag for Java serialization; changing it makes previously serialized User
     * objects fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 2588581381759858238L;

    /**
     * Plain public constants; nothing in this class picks among them, so callers decide which
     * default applies.
     */
    public static final String DEFAULT_PASSWORD = "123456";
    public static final String DEFAULT_PASSWORD_CQ = "123456";
    public static final String DEFAULT_PASSWORD_SC = "1234abc*";
    public static final String USER_TABLE = "eb_user";
    /**
     * Constant only; setId accepts any string, including null, without checking its length against
     * this value.
     */
    public static final int USER_ID_LENGTH = 12;
    public static final String POSTFIX_ADMIN = "1000";//学校后台用户后缀

    private String id;
    private String name;
    private String ownerId;
    /**
     * Role code; an int left at its default of 0 counts as a role only if one of the OwnerType
     * values compared in isParent, isStudent or isTeacher is 0.
     */
    private int ownerType;
    private String phone;
    private String schoolId;
    private UserState state;
    private String password;// 密码
    private String payPhone;// 用来接收账号通知的手机号
    private int payState;// 付费状态
    private String payDescription;// 付费说明
    private String accountId;
    /**
     * Date fields here and below are stored and returned by reference, so changing a Date obtained
     * from a getter also changes the value held by this user.
     */
    private Date creationTime;
    private Date canceledTime;
    private int phoneType;// 登录手机类型
    private String userName;
    private String receivePhone;
    private String hiddenNum;
    private String bossId;
    private String message;// 短信内容
    private boolean isBlackPhoneOfPayPhone;// 收费手机号是否是录入的机主手机号
    private boolean isBlackPhoneOfPhone;// 登录手机号是否是录入的机主手机号
    private boolean isWrongPhone;// 手机号是否有误
    private String studentId;
    private String groupId;// 家长所属群组
    private String headIcon;// 头像
    private String schoolName;
    private boolean isSchoolAdmin;// 是否是学校管理员
    private boolean isSearchAdmin;// 是否是查询号管理员
    private boolean isClientUser;// 是不是客户端用户
    private boolean isLoginUser;//是不是从配置文件中读取的登录微信用户	
    private boolean isGxtUser;//是不是国学通用户--1
    private int fromClientType = 0;// 0-校讯通，1-国学通
    private int sequence;//电子班牌的排序
    private String userRealName;//真实姓名
    private String ecCode;
    // 亲情通免费体验用户
    private boolean isQinQingFreeTasteUser;
    private int balance;//wepy账户
    private Date startTime;//教育局号码 使用之间
    private String studentName;
    //短信签名
    private String smsSign;
    // 收费相关属性
    private FamilyMemberState familyMemberState;// 家庭成员关系状态
    /**
     * The setter stores the caller's Set itself and the getter returns that same reference, so a
     * change made on either side is seen by the other; the field is null until set.
     */
    private Set<String> feeServiceIdSet;
    private Date serviceStartTime;
    private Date serviceEndTime;
    private Date modifyTime;
    private String StudentPassword;
    /**
     * Starts true, unlike the four duty flags below, which start false, so this flag reads true
     * until setAllowSendTeacherSms(false) is called.
     */
    private boolean isAllowSendTeacherSms = true;// 教师是否允许发短信
    private boolean isGradeChargeTeacher = false;// 年级负责人
    private boolean isClassChargeTeacher = false;// 班级负责人
    private boolean isCourseChargeTeacher = false;// 任课老师
    private boolean isNormalTeacher = false;// 普通老师
    private String regionId;
    private String subjectsStr;//任课科目
    private String groupsStr;//年级班级
    /**
     * Raw sex code; getSexEnum converts it through SexEnum.valueOf(int) on every call rather than
     * caching an enum.
     */
    private int sex;

    public String getStudentPassword() {
        return StudentPassword;
    }

    public void setStudentPassword(String studentPassword) {
        // The field name starts with a capital letter, so the lower-case parameter does not shadow
        // it and the assignment needs no this prefix.
        StudentPassword = studentPassword;
    }

    public int getBalance() {
        return balance;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }


    public String getEcCode() {
        return ecCode;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public boolean isQinQingFreeTasteUser() {
        return isQinQingFreeTasteUser;
    }

    public void setQinQingFreeTasteUser(boolean isQinQingFreeTasteUser) {
        this.isQinQingFreeTasteUser = isQinQingFreeTasteUser;
    }

    public Date getCanceledTime() {
        return canceledTime;
    }

    public String getSmsSign() {
        return smsSign;
    }
    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }
    public void setCanceledTime(Date canceledTime) {
        this.canceledTime = canceledTime;
    }

    public void setEcCode(String ecCode) {
        this.ecCode = ecCode;
    }

    public Set<String> getFeeServiceIdSet() {
        return feeServiceIdSet;
    }

    public void setFeeServiceIdSet(Set<String> feeServiceIdSet) {
        this.feeServiceIdSet = feeServiceIdSet;
    }

    public Date getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(Date serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(Date serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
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

    public UserState getState() {
        return state;
    }

    public void setState(UserState state) {
        this.state = state;
    }

    public boolean isSchoolAdmin() {
        return isSchoolAdmin;
    }

    public void setSchoolAdmin(boolean isSchoolAdmin) {
        this.isSchoolAdmin = isSchoolAdmin;
    }

    /**
     * Calling equals on the constant rather than on state makes a null state yield false instead
     * of throwing a NullPointerException.
     */
    public boolean isStateNormal() {
        return UserState.NORMAL.equals(state);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayPhone() {
        return payPhone;
    }

    public void setPayPhone(String payPhone) {
        this.payPhone = payPhone;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Each role test is a single int comparison against one OwnerType value, so a user matches at
     * most one role as long as those values differ.
     */
    public boolean isParent() {
        return OwnerType.PARENT.getValue() == ownerType;
    }

    public boolean isStudent() {
        return OwnerType.STUDENT.getValue() == ownerType;
    }

    public boolean isTeacher() {
        return  OwnerType.TEACHER.getValue() == ownerType;
    }

    // 通行证账号类型：家长15，学生11，教师12，其他0
    public int getPassportAccountType() {
        // Tests run parent, student, teacher in that order and return on the first match; for
        // example, an ownerType equal to OwnerType.TEACHER's value fails the first two tests and
        // yields 12, while a code matching none of them yields 0.
        if (isParent()) {
            return 15;
        } else if (isStudent()) {
            return 11;
        } else if (isTeacher()) {
            return 12;
        } else {
            return 0;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getHiddenNum() {
        return hiddenNum;
    }

    public void setHiddenNum(String hiddenNum) {
        this.hiddenNum = hiddenNum;
    }

    public String getBossId() {
        return bossId;
    }

    public void setBossId(String bossId) {
        this.bossId = bossId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isBlackPhoneOfPayPhone() {
        return isBlackPhoneOfPayPhone;
    }

    public void setBlackPhoneOfPayPhone(boolean isBlackPhoneOfPayPhone) {
        this.isBlackPhoneOfPayPhone = isBlackPhoneOfPayPhone;
    }

    public boolean isBlackPhoneOfPhone() {
        return isBlackPhoneOfPhone;
    }

    public void setBlackPhoneOfPhone(boolean isBlackPhoneOfPhone) {
        this.isBlackPhoneOfPhone = isBlackPhoneOfPhone;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isWrongPhone() {
        return isWrongPhone;
    }

    public void setWrongPhone(boolean isWrongPhone) {
        this.isWrongPhone = isWrongPhone;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public boolean isSearchAdmin() {
        return isSearchAdmin;
    }

    public void setSearchAdmin(boolean isSearchAdmin) {
        this.isSearchAdmin = isSearchAdmin;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isClientUser() {
        return isClientUser;
    }

    public void setClientUser(boolean isClientUser) {
        this.isClientUser = isClientUser;
    }

    public boolean isLoginUser() {
        return isLoginUser;
    }

    public void setLoginUser(boolean isLoginUser) {
        this.isLoginUser = isLoginUser;
    }

    public boolean isGxtUser() {
        return isGxtUser;
    }

    public void setGxtUser(boolean isGxtUser) {
        this.isGxtUser = isGxtUser;
    }

    public int getFromClientType() {
        return fromClientType;
    }

    public void setFromClientType(int fromClientType) {
        this.fromClientType = fromClientType;
    }


    public boolean isNormalTeacher() {
        return isNormalTeacher;
    }

    public void setNormalTeacher(boolean isNormalTeacher) {
        this.isNormalTeacher = isNormalTeacher;
    }

    public boolean isAllowSendTeacherSms() {
        return isAllowSendTeacherSms;
    }

    public void setAllowSendTeacherSms(boolean isAllowSendTeacherSms) {
        this.isAllowSendTeacherSms = isAllowSendTeacherSms;
    }

    public SexEnum getSexEnum() {
        // Converts the stored int on each call; the result for a code SexEnum does not recognise
        // is whatever SexEnum.valueOf returns for it.
        return SexEnum.valueOf(sex);
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSchoolSwipeCardMode() {
        return schoolSwipeCardMode;
    }

    public void setSchoolSwipeCardMode(int schoolSwipeCardMode) {
        this.schoolSwipeCardMode = schoolSwipeCardMode;
    }

    /**
     * Declared among the methods rather than with the other fields; field position does not affect
     * access, and like the other int fields it starts at 0.
     */
    private int schoolSwipeCardMode;// 学校刷卡方案

    public boolean isGradeChargeTeacher() {
        return isGradeChargeTeacher;
    }

    public void setGradeChargeTeacher(boolean isGradeChargeTeacher) {
        this.isGradeChargeTeacher = isGradeChargeTeacher;
    }

    public boolean isClassChargeTeacher() {
        return isClassChargeTeacher;
    }

    public void setClassChargeTeacher(boolean isClassChargeTeacher) {
        this.isClassChargeTeacher = isClassChargeTeacher;
    }

    public boolean isCourseChargeTeacher() {
        return isCourseChargeTeacher;
    }

    public void setCourseChargeTeacher(boolean isCourseChargeTeacher) {
        this.isCourseChargeTeacher = isCourseChargeTeacher;
    }

    public FamilyMemberState getFamilyMemberState() {
        return familyMemberState;
    }

    public void setFamilyMemberState(FamilyMemberState familyMemberState) {
        this.familyMemberState = familyMemberState;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
    
    /**
     * The accessor names use subjectStr while the field is subjectsStr, so bean tools that derive
     * property names from getters see a property called subjectStr.
     */
    public String getSubjectStr() {
		return subjectsStr;
	}

	public void setSubjectStr(String subjectsStr) {
		this.subjectsStr = subjectsStr;
	}

	public String getGroupsStr() {
		return groupsStr;
	}

	public void setGroupsStr(String groupsStr) {
		this.groupsStr = groupsStr;
	}

	@Override
    public int hashCode() {
        // Only id is hashed, so the result is 31 + id.hashCode(), or exactly 31 when id is null;
        // this matches equals, which also compares id alone.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match rather than instanceof, so a subclass instance never equals a plain
        // User even with the same id, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        // Two users whose ids are both null are equal, and hashCode gives both of them 31, so the
        // equals and hashCode contract still holds.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
