/*
 * Gives the app's feature modules six-digit codes and turns them into constants and Chinese
 * labels. valueOf and valueOfStr go from a code to a constant, getValue goes back, and
 * getDescription and toString give the label. The two switches are separate, so a new constant
 * needs a case in each, or it reads as UNKOWN and "未知". For example, valueOfStr("101011") parses
 * to 101011, valueOf returns ATTENDANCE_STATISTICS, and its description is "考勤统计".
 */
package net.quatenex.szxy.zj.android.enums;

public enum ModuleType {

    SEND_NOTICE(101001),
    SEND_HOMEWORK(101002),
    SEND_SCORE(101003),
    COLLEAGUE_MESSAGE(101004),
    DAIRLY_PERFORMANCE(101005),
    CONTACT_TEACHER(101006),
    SEND_WEIXIN(101007),
    SCHEDULE(101010),
    ATTENDANCE_STATISTICS(101011),
    ATTENDANCE_SEARCH(101012),
    APP_QKCP(101013),
    SEND_TIBETAN_SMS(101014),
    VIEW_NOTICE(102001),
    VIEW_HOMEWORK(102002),
    VIEW_SOCRE(102003),
    VIEW_COLLEAGUE_MESSAGE(102004),
    VIEW_DAIRLY_PERFORMANCE(102005),
    VIEW_CONTACT_TEACHER(102006),
    VIEW_WEIXIN(102007),
    MODIFY_HEADICON(103001),
    KAIXIN_XIONGBAO(104001),
    UNKOWN(100000)
    ;

    /**
     * Any code without a case, including UNKOWN's own 100000, reaches the default and returns
     * UNKOWN, so the result is never null. Case order does not matter because every case returns
     * at once.
     */
    public static ModuleType valueOf(int value) {
        switch (value) {
            case 101001:
                return SEND_NOTICE;
            case 101002:
                return SEND_HOMEWORK;
            case 101003:
                return SEND_SCORE;
            case 101004:
                return COLLEAGUE_MESSAGE;
            case 101005:
                return DAIRLY_PERFORMANCE;
            case 101006:
                return CONTACT_TEACHER;
            case 101007:
                return SEND_WEIXIN;
            case 103001:
                return MODIFY_HEADICON;
            case 104001:
                return KAIXIN_XIONGBAO;
            case 101010:
                return SCHEDULE;
            case 101011:
                return ATTENDANCE_STATISTICS;
            case 101012:
                return ATTENDANCE_SEARCH;
            case 101013:
                return APP_QKCP;
            case 101014:
                return SEND_TIBETAN_SMS;
            case 102001:
                return VIEW_NOTICE;
            case 102002:
                return VIEW_HOMEWORK;
            case 102003:
                return VIEW_SOCRE;
                case 102004:
                return VIEW_COLLEAGUE_MESSAGE;
            case 102005:
                return VIEW_DAIRLY_PERFORMANCE;
            case 102006:
                return VIEW_CONTACT_TEACHER;
            case 102007:
                return VIEW_WEIXIN;
            default:
                return UNKOWN;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
     * out-of-int-range text, and also for " 101001" with a leading space. So this method can fail
     * where valueOf would fall back to UNKOWN.
     */
    public static ModuleType valueOfStr(String value) {
        return valueOf(Integer.parseInt(value));
    }

    ModuleType(int value) {
        this.value = value;
    }

    /**
     * Set only by the constructor and with no setter, so each constant's code is fixed.
     */
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Delegates to toString, so both always give the same label.
     */
    public String getDescription() {
        return toString();
    }

    /**
     * Switches on the stored code rather than on this, so the labels follow the numbers; UNKOWN's
     * 100000 has no case and gets "未知" through the default.
     */
    @Override
    public String toString() {
        String description = "";
        switch (value) {
            case 101001:
                description = "发通知";
                break;
            case 101002:
                description = "发作业";
                break;
            case 101003:
                description = "发成绩";
                break;
            case 101004:
                description = "同事留言";
                break;
            case 101005:
                description = "日常表现";
                break;
            case 101006:
                description = "联系教师";
                break;
            case 101007:
                description = "家校微信";
                break;
            case 103001:
                description = "头像修改";
                break;
            case 104001:
                description = "开心熊宝";
                break;
            case 101010:
                description = "课程表";
                break;
            case 101011:
                description = "考勤统计";
                break;
            case 101012:
                description = "考勤查询";
                break;
            case 101013:
                description = "全科测评";
                break;
            case 101014:
                description = "藏语短信";
                break;
            case 102001:
                description = "通知查看";
                break;
            case 102002:
                description = "作业查看";
                break;
            case 102003:
                description = "成绩查看";
                break;
            case 102004:
                description = "同事留言查看";
                break;
            case 102005:
                description = "日常表现查看";
                break;
            case 102006:
                description = "联系教师查看";
                break;
            case 102007:
                description = "家校微信查看";
                break;
            default:
                description = "未知";
        }
        return description;
    }
}
