/*
 * Grade sections with int codes 1 to 5 and 99. The code converts codes to constants, to decimal
 * strings and to Chinese descriptions. valueOf(int) returns OTHER for any unlisted code, so 6 and
 * 99 both yield OTHER, and getStringValue gives "99" for OTHER and "3" for JUNIOR.
 */
package net.quatenex.weixinserver.entity;

/**
 * 年级学段
 */
public enum GradeSection {
	NURSERY(1),//幼儿园
	PRIMARY(2),//小学
	JUNIOR(3),//初中
	JUNIOR_HIGH(4),//高中
	COLLEGE(5),//高校
	OTHER(99);//其他
	
	private int value;
	
	GradeSection( int value){
		this.value = value;
	}
	
	/**
	 * 读取值
	 * @return
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * 读取值的字符串形式
	 * @return
	 */
	public String getStringValue(){
		return Integer.toString(value);
	}
	
	public static GradeSection valueOf(int value){
		switch(value){
	    	case 1: return GradeSection.NURSERY;
	    	case 2: return GradeSection.PRIMARY;
	    	case 3: return GradeSection.JUNIOR;
	    	case 4: return GradeSection.JUNIOR_HIGH;
	    	case 5: return GradeSection.COLLEGE;
	    	case 99: return GradeSection.OTHER;
	    }
    	return GradeSection.OTHER;
	}
	
	/**
	 * 读取中文描述
	 * @return
	 */
	public String getDescription(){
		switch(this) {
			case NURSERY:
				return "幼儿园";
			case PRIMARY:
				return "小学";
			case JUNIOR:
				return "初中";
			case JUNIOR_HIGH:
				return "高中";
			case COLLEGE:
				return "高校";
			case OTHER:
				return "其他";
		}
		return "其他";
	}
	
    /**
     * This overloads Object.equals rather than overriding it: null gives false, and otherwise
     * constants compare by their int code.
     */
    public boolean equals(GradeSection other){
		if(other==null)
			return false;
		return this.value == other.value;
    }
}
