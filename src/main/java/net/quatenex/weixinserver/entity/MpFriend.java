package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * 好友关系
 */
public class MpFriend implements Serializable{

	/**
	 * Serialized form depends on this id and field names, including the lowercase i in
	 * friendAccountid.
	 */
	private static final long serialVersionUID = -3558931561961067233L;

	/**
     * 账号id
	 */
    private String accountId;
    /**
     * 好友id
     */
    private String friendAccountid;
    /**
     * 该关系的hash
     */
    private String friendHash;    
	/**
	 * @return the accountId
	 */
	public String getAccountId() {
		return accountId;
	}
	/**
	 * @param accountId the accountId to set
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	/**
	 * @return the friendAccountid
	 */
	public String getFriendAccountid() {
		return friendAccountid;
	}
	/**
	 * @param friendAccountid the friendAccountid to set
	 */
	public void setFriendAccountid(String friendAccountid) {
		this.friendAccountid = friendAccountid;
	}
	
	/**
	 * @return the friendHash
	 */
	public String getFriendHash() {
		return friendHash;
	}
	/**
	 * @param friendHash the friendHash to set
	 */
	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}
	
}
