/*
 * Maps each share or interaction kind to a fixed int code and a display label, and looks up the
 * constant or its label from the int code. Each constant supplies both values through its own
 * overrides of the two abstract methods.
 */
package net.quatenex.weixinserver.entity.share;

public enum ShareTypeEnum {

    UNKNOWN() {
        public String getNameValue() {
            return UNKNOWN_TAG;
        }

        public int getValue() {
            return 0;
        }
    },
    CLASS_SHARE() {
        public String getNameValue() {
            return CLASS_SHARE_TAG;
        }

        public int getValue() {
            return 1;
        }
    },
    CLASS_SHARE_COMMENT() {
        public String getNameValue() {
            return CLASS_SHARE_COMMENT_TAG;
        }

        public int getValue() {
            return 2;
        }

    },
    CLASS_PARISE() {
        public String getNameValue() {
            return CLASS_PARISE_TAG;
        }

        public int getValue() {
            return 3;
        }
    },
    CLASS_PHOTO_COMMENT() {
        public String getNameValue() {
            return CLASS_PHOTO_COMMENT_TAG;
        }

        public int getValue() {
            return 4;
        }
    },
    /**
     * Codes do not follow declaration order. This constant has ordinal 5 but returns 6, and the
     * next one has ordinal 6 but returns 5, so code that stores or compares a type must use
     * getValue(), not ordinal().
     */
    CLASS_PHOTO_PRAISE() {
        public String getNameValue() {
            return CLASS_PHOTO_PRAISE_TAG;
        }

        public int getValue() {
            return 6;
        }
    },
    ELEC_GROW_COMMENT(){

        public String getNameValue() {
            return ELEC_GROW_COMMENT_TAG;
        }

        public int getValue() {
            return 5;
        }
    },
    ELEC_GROW_PRAISE(){

        public String getNameValue() {
            return ELEC_GROW_PRAISE_TAG;
        }

        public int getValue() {
            return 7;
        }
    }
    ;

    /**
     * Labels returned by getNameValue(). They are compile-time constants read only inside the
     * constants' method bodies, so they can be declared after the constants.
     */
    private static final String UNKNOWN_TAG = "未知";
    private static final String CLASS_SHARE_TAG = "班级分享";
    private static final String CLASS_SHARE_COMMENT_TAG = "对班级分享的评论";
    private static final String CLASS_PARISE_TAG = "赞";
    private static final String CLASS_PHOTO_COMMENT_TAG = "对班级相册的评论";
    private static final String CLASS_PHOTO_PRAISE_TAG = "对班级相册的赞";
    private static final String ELEC_GROW_COMMENT_TAG = "对电子成长册的评论";
    private static final String ELEC_GROW_PRAISE_TAG = "对电子成长册的赞";


    public abstract String getNameValue();

    public abstract int getValue();

    /**
     * Scans values() and compares getValue() with the argument. An unmatched code returns null,
     * not UNKNOWN: get(8) is null while get(0) is UNKNOWN, so callers must null-check.
     */
    public static ShareTypeEnum get(int shareTypeValue) {
        ShareTypeEnum[] values = values();
        for (ShareTypeEnum shareTypeEnum : values) {
            if (shareTypeEnum.getValue() == shareTypeValue) {
                return shareTypeEnum;
            }
        }
        return null;
    }

    /**
     * Same scan as get(int) but returns the label. An unmatched code gives an empty string rather
     * than null or UNKNOWN's label.
     */
    public static String getNameValue(int shareTypeValue) {
        ShareTypeEnum[] values = values();
        for (ShareTypeEnum shareTypeEnum : values) {
            if (shareTypeEnum.getValue() == shareTypeValue) {
                return shareTypeEnum.getNameValue();
            }
        }
        return "";
    }
}
