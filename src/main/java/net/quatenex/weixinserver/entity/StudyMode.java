/*
 * Maps a study mode to integer codes 1, 2, 3 and 9, with a fixed Chinese label that getDescription
 * and toString return identically.
 */
package net.quatenex.weixinserver.entity;

public enum StudyMode {
	EXTERN(1),

	IN_RESIDENCE(2),

	SLEEP_OVER(3),

	OTHER(9);

	int value;

	private StudyMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Any unknown code falls to OTHER, so valueOf(5) and valueOf(9) both give OTHER.
	 */
	public static StudyMode valueOf(int value) {
		switch (value) {
		case 1:
			return EXTERN;
		case 2:
			return IN_RESIDENCE;
		case 3:
			return SLEEP_OVER;
		default:
			return OTHER;
		}
	}

	public String getDescription() {
		switch (this) {
		case EXTERN:
			return "走读";
		case IN_RESIDENCE:
			return "住校";
		case SLEEP_OVER:
			return "借宿";
		default:
			return "其他";
		}
	}

	@Override
	public String toString() {
		switch (this) {
		case EXTERN:
			return "走读";
		case IN_RESIDENCE:
			return "住校";
		case SLEEP_OVER:
			return "借宿";
		default:
			return "其他";
		}
	}
}
