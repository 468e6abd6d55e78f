/*
 * Maps the sex codes 0, 1 and 2 to enum constants and Chinese text, with UNKOWN serving as both
 * code 0 and the fallback for any other int.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

public enum SexEnum implements Serializable{

	/** 男       **/
	MALE(1),
	/** 女       **/
	FEMALE(2),
	/** 未知     **/
	UNKOWN(0);

	private int value;
	
	private SexEnum(int value){
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public String getStringValue(){ 
		return String.valueOf(value);
	}
	
	public static SexEnum valueOf(int value){
		switch (value) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;
		default:
			return UNKOWN;
		}
	}
	
	public String getDescription(){
		switch (this) {
		case MALE:
			return "男";
		case FEMALE:
			return "女";
		default:
			return "未知";
		}
	}

	@Override
	public String toString() {
		return getDescription();
	}
	
	public boolean equals(SexEnum type){
		if(type == null)
			return false;
		return this.value == type.value;
	}
	
	/**
	 * Narrower than valueOf: valueOf(5) yields UNKOWN, yet contains(5) is false, because only 0, 1
	 * and 2 count.
	 */
	public static boolean contains(int value){
		switch (value) {
		case 0 :
		case 1 :
		case 2 :
			return true;
		default :
			return false;
		}
	}
}
