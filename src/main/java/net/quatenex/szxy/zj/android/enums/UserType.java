/*
 * Maps codes 1 to 3 to STUDENT, TEACHER and PARENT and back, with UNKNOWN (-1) as the fallback and
 * Chinese labels from toString.
 */
package net.quatenex.szxy.zj.android.enums;

public enum UserType {

	STUDENT(1),
	TEACHER(2),
	PARENT(3),
	UNKNOWN(-1)
    ;

    public static UserType valueOf(int value) {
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

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text instead of falling
     * back to UNKNOWN; "4" parses and gives UNKNOWN.
     */
    public static UserType valueOfStr(String value) {
        return valueOf(Integer.parseInt(value));
    }

    UserType(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public String toString() {
    	switch (value) {
		case 1:
			return "学生";
		case 2:
			return "教师";
		case 3:
			return "家长";
		default:
			return "未知";
		}
    }
    
}
