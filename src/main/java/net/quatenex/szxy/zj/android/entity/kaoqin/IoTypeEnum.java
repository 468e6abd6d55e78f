/*
 * Maps the integer codes 1, 2 and 3 to OUT, IN and ADAPT and back, and gives each a Chinese label
 * that toString returns.
 */
package net.quatenex.szxy.zj.android.entity.kaoqin;

public enum IoTypeEnum{
	/** 均可 **/
	ADAPT(3),
	/** 进 **/
	IN(2),
	/** 出 **/
	OUT(1);

	private int value = 0;

	private IoTypeEnum(int value) {
		this.value = value;
	}

	

	/**
	 * Unlike the other enums here, an unknown code returns null rather than a fallback constant,
	 * so callers must check; valueOf(4) gives null.
	 */
	public static IoTypeEnum valueOf(int value) {
		switch (value) {
		case 1:
			return OUT;
		case 2:
			return IN;
		case 3:
			return ADAPT;
		default:
			return null;
		}
	}

	public String getDescription() {
		String description = "";
		switch (this) {
	
		case ADAPT:
			description = "均可";
				break;	
		case IN:
			description =  "进";
			break;
		case OUT:
			description =  "出";
			break;
		
		default:
			description = "";
		}

		
		return description;
	}

	@Override
	public String toString() {
		return getDescription();
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is IoTypeEnum; it compares the stored codes.
	 */
	public boolean equals(IoTypeEnum gender){
		if (gender == null) {
			return false;
		} else {
			return this.value == gender.value;
		}
	}
	
	public boolean equals(int value){
		return (this.value == value);
	}
	
	public int getValue() {
		return value;
	}
}
