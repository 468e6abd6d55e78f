/*
 * Holds one parent or guardian record linked to a student by studentId, with relation kept as an
 * int code that the nested RelationEnum turns into Chinese text. Equality and hash code use only
 * studentId and phone, so records with different ids but the same student and phone collapse into
 * one entry in sets and maps. Besides the stored fields it carries flags and an error tip, such as
 * isAdd, isNormal and isCanAudit, that callers set and this class only stores.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@SuppressWarnings("all")
public class Parent implements Serializable {

	private static final long serialVersionUID = -704285744663249825L;

	/** 父亲          **/
	public static final int RELATION_FATHER = 51;

	/** 母亲          **/
	public static final int RELATION_MOTHER = 52;

	/** 爷爷、奶奶或外公、外婆     **/
	public static final int RELATION_GRANDPARENT = 60;

	/** 兄弟姐妹      **/
	public static final int RELATION_BROTHER_OR_SISTER = 70;

	/** 其它亲属      **/
	public static final int RELATION_OTHER = 97;

	/**
	 * Values for bound; setBound accepts any int without checking it against these two.
	 */
	public static final int BOUND_PROVINCE = 1;

	public static final int BOUND_ALL = 2;

	
	private String id;
	private String name;
	private String phone;
	/**
	 * Expected to hold one of the RELATION_* codes, which equal the RelationEnum values; the
	 * default 0 or any other code reads back as UNKNOWN through getParentDescription.
	 */
	private int relation;
	private String schoolId;
	private String studentId;
	private Date creationTime;
	private boolean hasAccount;
	private String userId;
	private String feeServiceString;

	private String studentName;

	private String studentCode;
	private String payPhone;
	private boolean isCancel;
	private boolean isAdd;
	private String errorTip;

	/**
	 * Starts at BOUND_PROVINCE (1) rather than 0, so a record built without setBound already holds
	 * one of the two BOUND_* values.
	 */
	private int bound = BOUND_PROVINCE;

	/**
	 * Stored apart from relation and never derived from it; getParentDescription computes its text
	 * from relation instead.
	 */
	private String relationName;
	private String ecCode;
	private Date startTime;
	/**判断如果是批量添加的学生是否在系统存在  true为存在**/
	private boolean isNormal = true;
	private boolean isCanAudit = false;  //是否可以审核

	public String getEcCode() {
		return ecCode;
	}

	public void setEcCode(String ecCode) {
		this.ecCode = ecCode;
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

	public String getId() {
		return id;
	}

	public int getBound() {
		return bound;
	}

	public void setBound(int bound) {
		this.bound = bound;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for null before any field is compared.
		if (!(obj instanceof Parent)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		Parent other = (Parent) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// EqualsBuilder compares null fields without throwing, so two records with null studentId
		// and null phone count as equal.
		equalsBuilder.append(studentId, other.getStudentId())
				.append(phone, other.getPhone());
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hb = new HashCodeBuilder();
		// Hashes the same two fields, in the same order, as equals, so equal records always get
		// the same hash code.
		hb.append(studentId).append(phone);
		return hb.toHashCode();
	}

	public enum RelationEnum {

		/** 未知             **/
		UNKNOWN(-1),
		/** 父亲            **/
		FATHER(51),

		/** 母亲            **/
		MOTHER(52),

		/** 爷爷、奶奶或外公、外婆       **/
		GRANDPARENT(60),

		/** 兄弟姐妹        **/
		BROTHER_OR_SISTER(70),

		/** 其它亲属        **/
		OTHER(97);

		RelationEnum(int value) {
			this.value = value;
		}

		private int value;
		
		public int getValue() {
			return value;
		}

		/**
		 * Overloads the built-in valueOf(String); e.g. valueOf(0) returns UNKNOWN, whose
		 * description is "未知亲属".
		 */
		public static RelationEnum valueOf(int relationValue) {
			switch (relationValue) {
			case 51:
				return FATHER;
			case 52:
				return MOTHER;
			case 60:
				return GRANDPARENT;
			case 70:
				return BROTHER_OR_SISTER;
			case 97:
				return OTHER;
			default:
				return UNKNOWN;
			}
		}

		public String getDescription() {
			switch (this) {
			case FATHER:
				return "父亲";
			case MOTHER:
				return "母亲";
			case GRANDPARENT:
				return "祖父母或外祖父母";
			case BROTHER_OR_SISTER:
				return "兄弟姐妹";
			case OTHER:
				return "其他亲属";
			default:
				return "未知亲属";
			}
		}

		/**
		 * An overload only, so Object-typed calls still use identity equality.
		 */
		public boolean equals(RelationEnum relationEnum) {
			if (relationEnum == null)
				return false;
			return this.value == relationEnum.value;
		}

		@Override
		public String toString() {
			return getDescription();
		}
		
		/**
		 * Builds a new list on each call with the five real relations in declaration order,
		 * leaving out UNKNOWN, so callers may modify it freely.
		 */
		public static List<RelationEnum> getValidEnum(){
			List<RelationEnum> list = new ArrayList<RelationEnum>();
			list.add(FATHER);
			list.add(MOTHER);
			list.add(GRANDPARENT);
			list.add(BROTHER_OR_SISTER);
			list.add(OTHER);
			return list;
		}
	}

	/**
	 * Example: relation 52 gives "母亲"; a relation never set (0) gives "未知亲属".
	 */
	public String getParentDescription() {
		return RelationEnum.valueOf(relation).getDescription();
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public boolean hasAccount() {
		return hasAccount;
	}

	public void setHasAccount(boolean hasAccount) {
		this.hasAccount = hasAccount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFeeServiceString() {
		return feeServiceString;
	}

	public void setFeeServiceString(String feeServiceString) {
		this.feeServiceString = feeServiceString;
	}

	public String getStudentCode() {
		return studentCode;
	}

	public void setStudentCode(String studentCode) {
		this.studentCode = studentCode;
	}

	public String getPayPhone() {
		return payPhone;
	}

	public void setPayPhone(String payPhone) {
		this.payPhone = payPhone;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public String getErrorTip() {
		return errorTip;
	}

	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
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

	public boolean isCanAudit() {
		return isCanAudit;
	}

	public void setCanAudit(boolean isCanAudit) {
		this.isCanAudit = isCanAudit;
	}

}
