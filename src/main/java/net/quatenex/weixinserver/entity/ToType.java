/*
 * Maps a message target between enum constants and integer codes 1 (user) and 2 (group), with
 * Chinese labels from toString.
 */
package net.quatenex.weixinserver.entity;

public enum ToType {
	USER(1),

	GROUP(2);

	private int value;

	private ToType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Codes other than 1 and 2 fall back to USER.
	 */
	public static ToType valueOf(int value) {
		switch (value) {
		case 1:
			return USER;
		case 2:
			return GROUP;
		}
		return USER;
	}

	@Override
	public String toString() {
		switch (this) {
		case USER:
			return "用户";
		case GROUP:
			return "群组";
		}
		return "用户";
	}

	/**
	 * Overloads rather than overrides Object.equals; compares stored codes and gives false for
	 * null.
	 */
	public boolean equals(ToType toType) {
		return (toType != null) && (this.value == toType.value);
	}

	public boolean equals(int value) {
		return this.value == value;
	}
}
