/*
 * Lists four SMS send occasions, each with an int code from 1 to 4 and a label returned by
 * toString(), plus a lookup from code to constant.
 */
package net.quatenex.weixinserver.entity.unicard;

public enum SmsSendOccasionEnum {
    XFJSDX() {
        public int getValue() {
            return 1;
        }

        public String toString() {
            return "消费即使短信";
        }
    },
    RHZXX() {
        public int getValue() {
            return 2;
        }

        public String toString() {
            return "日汇总信息";
        }
    },
    ZHZXX() {
        public int getValue() {
            return 3;
        }

        public String toString() {
            return "周汇总信息";
        }
    },
    YHZXX() {
        public int getValue() {
            return 4;
        }

        public String toString() {
            return "月汇总信息";
        }
    };

    public abstract int getValue();

    /**
     * Every constant overrides toString() with its label, so use name() to get the constant
     * identifier.
     */
    public abstract String toString();

    /**
     * Overloads the implicit valueOf(String). It scans values() and returns null for any code
     * outside 1–4, for example valueOf(0).
     */
    public static SmsSendOccasionEnum valueOf(int value) {
        for (SmsSendOccasionEnum all : values()) {
            if (all.getValue() == value) {
                return all;
            }
        }
        return null;
    }
}
