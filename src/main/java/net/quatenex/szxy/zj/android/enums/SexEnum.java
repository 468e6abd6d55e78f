/*
 * Maps codes 1, 2 and 0 to MALE, FEMALE and UNKOWN with Chinese descriptions, and contains tests
 * whether a code is one of them.
 */
package net.quatenex.szxy.zj.android.enums;

import java.io.Serializable;

public enum SexEnum implements Serializable{
	/**
	 * 0 未知 ， 1 男 ， 2 女
	 */
	MALE(1), FEMALE(2), UNKOWN(0);

	private int value = 0;

	private SexEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns the code as text, e.g. "2" for FEMALE.
	 */
	public String getStringValue() {
		return String.valueOf(value);
	}

	/**
	 * Any code other than 1 or 2 gives UNKOWN, so valueOf(7) equals valueOf(0); use contains to
	 * reject codes outside 0 to 2.
	 */
	public static SexEnum valueOf(int value) {
		switch (value) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;
		default:
			return UNKOWN;
		}
	}

	public String getDescription() {
		String description = "";
		switch (this) {
		case MALE:
			description = "男";
			break;
		case FEMALE:
			description = "女";
			break;
		default:
			description = "未知";
		}

		
		return description;
	}

	@Override
	public String toString() {
		return getDescription();
	}
	
	public boolean equals(SexEnum gender){
		if (gender == null) {
			return false;
		} else {
			return this.value == gender.value;
		}
	}

	public static boolean contains(int value) {
		switch (value) {
			case 0:
			case 1:
			case 2:
				return true;
			default:
				return false;
		}
	}
}
