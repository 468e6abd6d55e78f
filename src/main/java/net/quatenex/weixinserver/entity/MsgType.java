/*
 * Message kinds with non-contiguous int codes: 1 to 5, 8, and 13 to 16. The code converts a code
 * back into a constant, gives a Chinese label via toString and gives an English name via
 * getDescription. Both text methods and the int lookup fall back to TEXT, so unlisted codes such
 * as 6, 7 or 9 to 12 all read as TEXT.
 */
package net.quatenex.weixinserver.entity;

/**
 * 发送或接收到的消息类型
 *
 */
public enum MsgType {
	TEXT(1),//文字
	IMAGE(2),//图片
	VOICE(3),//语音
	VIDEO(4),//视频
	FILE(5),//文件
	BLESS(8),//祝福红包
	HOMEWORK(13),//作业消息
	OPENMUZZLE(14),//开启禁言
	CLOSEMUZZLE(15),//关闭禁言
	SPRINGFESTENVELOPE(16);//春节红包
	
	private int value;
	
	MsgType( int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * This overloads the built-in valueOf(String), so an int argument selects this lookup. For
	 * example, valueOf(13) gives HOMEWORK and valueOf(9) gives TEXT.
	 */
	public static MsgType valueOf(int value){
		switch(value){
	    	case 1: return MsgType.TEXT;
	    	case 2: return MsgType.IMAGE;
	    	case 3: return MsgType.VOICE;
	    	case 4: return MsgType.VIDEO;
	    	case 5: return MsgType.FILE;
			case 8: return MsgType.BLESS;
			case 13: return MsgType.HOMEWORK;
			case 14: return MsgType.OPENMUZZLE;
			case 15: return MsgType.CLOSEMUZZLE;
			case 16: return MsgType.SPRINGFESTENVELOPE;
	    }
    	return MsgType.TEXT;
	}
	
	/**
	 * 读取中文说明
	 * @return
	 */
	public String toString(){
    	switch(this){
	    	case TEXT: return "文字";
	    	case IMAGE: return "图片";
	    	case VOICE: return "语音";
	    	case VIDEO: return "视频";
	    	case FILE: return "文件";
			case BLESS: return "祝福红包";
			case HOMEWORK: return "作业消息";
			case OPENMUZZLE: return "开启禁言";
			case CLOSEMUZZLE: return "关闭禁言";
			case SPRINGFESTENVELOPE: return "春节红包";
    	}
    	return "文字";
    }

	/**
	 * 读取英文名称
	 * @return
	 */
	public String getDescription(){
		// Each returned string equals the constant's own name, so name() yields the same text.
		switch(this){
			case TEXT: return "TEXT";
			case IMAGE: return "IMAGE";
			case VOICE: return "VOICE";
			case VIDEO: return "VIDEO";
			case FILE: return "FILE";
			case BLESS: return "BLESS";
			case HOMEWORK: return "HOMEWORK";
			case OPENMUZZLE: return "OPENMUZZLE";
			case CLOSEMUZZLE: return "CLOSEMUZZLE";
			case SPRINGFESTENVELOPE: return "SPRINGFESTENVELOPE";

		}
		return "TEXT";
	}


	/**
	 * This overloads Object.equals rather than overriding it; it compares by code and returns
	 * false for null.
	 */
	public boolean equals(MsgType other){
	    if(other == null) return false; 
	    	return this.value == other.value;
	    }

	/**
	 * Lets a stored int code be tested directly: IMAGE.equals(2) is true and IMAGE.equals(1) is
	 * false.
	 */
	public boolean equals(int other){
        return this.value == other;
    }
}
