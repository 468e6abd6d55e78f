/*
 * Two-constant enum whose YES and NO bodies each supply a fixed integer, 1 or 0, and a Chinese
 * label, with static lookups from the integer back to the constant or to its label.
 */
package net.quatenex.weixinserver.entity;

/**
 * 是/否枚举
 */
public enum YesNoEnum {
    YES() {
        @Override
        public String getNameValue() {
            return YES_STATUS;
        }

        @Override
        public int getValue() {
            return 1;
        }
    }
    , NO() {
        @Override
        public String getNameValue() {
            return NO_STATUS;
        }

        @Override
        public int getValue() {
            return 0;
        }
    }
    ;

    private static final String YES_STATUS = "是";
    private static final String NO_STATUS = "否";

    /**
     * 根据值获取枚举, 如果找不到返回null
     */
    public static YesNoEnum get(int value) {
        // Linear scan over values(): get(1) gives YES, get(0) gives NO, and any other int, such as
        // 2, gives null.
        for (YesNoEnum e : YesNoEnum.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * 根据值获取描述内容, 如果找不到返回空串
     */
    public static String getNameValue(int value) {
        // Same scan as get; an unmatched value such as 5 falls through to the empty string.
        for (YesNoEnum e : YesNoEnum.values()) {
            if (e.getValue() == value) {
                return e.getNameValue();
            }
        }
        return "";
    }

    public abstract String getNameValue();

    public abstract int getValue();
}
