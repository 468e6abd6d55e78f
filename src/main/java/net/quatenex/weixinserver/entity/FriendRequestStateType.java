/*
 * Friend-request states with int codes 0 to 4. valueOf(int) turns a code back into a constant, and
 * toString gives the Chinese label. Codes outside 0 to 4 map to WAIT4HANDLE. The equals overloads
 * compare by code and also accept a raw int, so a stored state of 3 can be tested with
 * AGREE.equals(3).
 */
package net.quatenex.weixinserver.entity;

public enum FriendRequestStateType {
	WAIT4HANDLE(0),//待处理
	SEND(1),//已发送
	NOTIFY(2),//已通知
	AGREE(3),//已同意
	DISAGREE(4);//已拒绝
	
	private int value;
	
	FriendRequestStateType( int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static FriendRequestStateType valueOf(int value){
		switch(value){
	    	case 0: return FriendRequestStateType.WAIT4HANDLE;
	    	case 1: return FriendRequestStateType.SEND;
	    	case 2: return FriendRequestStateType.NOTIFY;
	    	case 3: return FriendRequestStateType.AGREE;
	    	case 4: return FriendRequestStateType.DISAGREE;
	    }
    	return FriendRequestStateType.WAIT4HANDLE;
	}
	
	/**
	 * 读取中文说明
	 * @return
	 */
	public String toString(){
    	switch(this){
	    	case WAIT4HANDLE: return "待处理";
	    	case SEND: return "已发送";
	    	case NOTIFY: return "已通知";
	    	case AGREE: return "已同意";
	    	case DISAGREE: return "拒绝";
    	}
    	return "待处理";
    }

	/**
	 * This overloads Object.equals rather than overriding it, so it is chosen only when the
	 * argument's static type is FriendRequestStateType. A null argument returns false.
	 */
	public boolean equals(FriendRequestStateType other){
	  if(other == null) return false; 
	      return this.value == other.value;
	}
	
    public boolean equals(int other){
	      return this.value == other;
	}
}
