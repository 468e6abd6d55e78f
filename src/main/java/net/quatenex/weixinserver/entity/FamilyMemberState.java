/*
 * Maps family roles to int codes and back, and toString renders each role as its Chinese label.
 * valueOf(int) does not throw: any code other than 0 to 3 falls back to PARENT, so valueOf(7)
 * returns PARENT.
 */
package net.quatenex.weixinserver.entity;

public enum FamilyMemberState {
	PARENT(1),//家长
	MEMBER(2),//成员
	STUDENT(0);//学生
	
	private int value;
	
	FamilyMemberState( int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Enum constants are shared singletons, so a change here affects every user of that constant
	 * for the rest of the run, while valueOf(int) keeps matching on the fixed literals.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	
	public static FamilyMemberState valueOf(int value){
		switch(value){
			case 1:
				return FamilyMemberState.PARENT;
			case 2:
				return FamilyMemberState.MEMBER;
			// STUDENT is built with 0; this lookup also accepts 3 for STUDENT.
			case 0:
			case 3:
				return FamilyMemberState.STUDENT;
			default:
				return FamilyMemberState.PARENT;
		}
	}
	
	/**
	 * 读取中文描述
	 * @return
	 */
	public String getDescription(){
		switch(this) {
			case PARENT:
				return "家长";
			case MEMBER:
				return "成员";
			case STUDENT:
				return "学生";
		}
		return "家长";
	}
	
	@Override
	public String toString() {
		return this.getDescription();
	}

}
