/*
 * Maps the numeric user-type codes 1, 2 and 3 to enum constants, with UNKNOWN (-1) as the
 * catch-all for any other code, and renders each constant as English or Chinese text; toString
 * gives the Chinese text rather than the constant name.
 */
package net.quatenex.weixinserver.entity;

/**
 * 用户类型
 */
public enum OwnerType {
	/** 学生          **/
	STUDENT(1),
	
	/** 老师          **/
	TEACHER(2),
	
	/** 家长          **/
	PARENT(3),
	
	/** 未知          **/
	UNKNOWN(-1);
	
	OwnerType(int value) {
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}
	
	public String getStringValue() {
		return String.valueOf(this.value);
	}
	
	/**
	 * Overloads the built-in valueOf(String); e.g. valueOf(0) and valueOf(-1) both return UNKNOWN.
	 */
	public static OwnerType valueOf(int value){
		switch (value) {
		case 1:
			return STUDENT;
		case 2:
			return TEACHER;
		case 3:
			return PARENT;
		default:
			return UNKNOWN;
		}
	}
	
	public String getEnDescription() {
		switch (this) {
		case STUDENT:
			return "student";
		case TEACHER:
			return "teacher";
		case PARENT:
			return "parent";
		default:
			return "unknown";
		}
	}

	public String getChDescription() {
		switch (this) {
		case STUDENT:
			return "学生";
		case TEACHER:
			return "老师";
		case PARENT:
			return "家长";
		default:
			return "未知用户类型";
		}
	}

	@Override
	public String toString() {
		return getChDescription();
	}
	
	
	/**
	 * An overload, not an override, so Object-typed calls and collections still use identity
	 * equality.
	 */
	public boolean equals(OwnerType type) {
		if (type == null)
			return false;
		return this.value == type.value;
	}

	public boolean equals(int value) {
		return this.value == value;
	}
}
