/*
 * Maps integer message-type codes to constants and Chinese labels, with ALL (-1) as the catch-all
 * in both directions.
 */
package net.quatenex.szxy.zj.android.enums;

/**
 * 留言类型
 *
 */
public enum MessageType {
    /**留言**/
	MESSAGE(1),
	/**通知**/
	NOTICE(2),
	/**家庭作业**/
	HOMEWORK(3),
	/**评语**/
	COMMENT(4),
	/**考试**/
	EXAM(5),

	TEACHERMESSAGE(11),
	TOPARENTMESSAGE(12),
	TOTEACHERMESSAGE(13),

	ALL(-1);

	private int value;

	private MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any code not listed, including -1 itself, returns ALL, so an unknown code cannot be told
	 * apart from ALL.
	 */
	public static MessageType valueOf(int value) {
		switch (value) {
		case 1:
			return MESSAGE;
		case 2:
			return NOTICE;
		case 3:
			return HOMEWORK;
		case 4:
			return COMMENT;
		case 5:
			return EXAM;

		case 11:
			return TEACHERMESSAGE;
		case 12:
			return TOPARENTMESSAGE;
		case 13:
			return TOTEACHERMESSAGE;
		default:
			return ALL;
		}
	}

	/**
	 * Only codes 1 to 5 and 11 get their own label; TOPARENTMESSAGE, TOTEACHERMESSAGE and ALL all
	 * fall to the default, so NOTICE prints "通知" while code 12 prints "全部".
	 */
	@Override
	public String toString() {
		String description = "";
		switch (value) {
		case 1:
			description = "留言";
			break;
		case 2:
			description = "通知";
			break;
		case 3:
			description = "家庭作业";
			break;
		case 4:
			description = "评语";
			break;
		case 5:
			description = "成绩";
			break;
        case 11:
            description = "同事留言";
            break;
		default:
			description = "全部";
		}
		return description;
	}
}
