/*
 * Maps integer codes 1, 2 and 3 to student, teacher and parent, with UNKNOWN for any other code,
 * and gives each constant a Chinese display label.
 */
package net.quatenex.weixinserver.entity;

/**
 * 用户类型,学生/老师/家长
 */
public enum UserType {
    STUDENT(1), TEACHER(2), PARENT(3), UNKNOWN(-1);

    private int value;

    /**
     * Any unmatched code, such as 0 or 4, falls to the default branch and returns UNKNOWN, the
     * same result as -1.
     */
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
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text; for
     * example, "2" gives TEACHER while "x" throws.
     */
    public static UserType valueOfStr(String value) {
        return UserType.valueOf(Integer.parseInt(value));
    }

    private UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return this.toString();
    }

    @Override
    public String toString() {
        switch (this.value) {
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
