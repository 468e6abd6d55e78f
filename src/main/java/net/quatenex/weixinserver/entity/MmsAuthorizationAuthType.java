/*
 * Holds four permission flags for sending notices and derives from them which screens may be
 * shown. Edit or audit unlocks the list, and edit alone unlocks the editor. Send unlocks both the
 * send view and the sending list. hasMmsItem is stored but takes part in no check here.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * 校内通 发送权限认证实体
 */
public class MmsAuthorizationAuthType implements Serializable {

	private static final long serialVersionUID = 7309289645138797849L;
	
	/**
	 * 拥有编辑权限
	 */
	private boolean hasEdit;
	/**
	 * 拥有审核权限
	 */
	private boolean hasAudit;	
	/**
	 * 拥有发送权限
	 */
	private boolean hasSend;
	/**
	 * 是否有通知
	 */
	private boolean hasMmsItem;
	
	/**
	 * True when any of edit, audit or send is set; hasMmsItem does not count toward it.
	 */
	public boolean isHasAtLastOneAuth(){
		return hasEdit||hasAudit||hasSend;
	}
	public boolean canShowMmsList(){
		return hasEdit||hasAudit;
	}
	
	public boolean canShowMmsEdit(){
		if(hasEdit)
			return true;
		return false;
	}
	
	public boolean canShowSend(){
		if(hasSend)
			return true;
		return false;
	}
	
	public boolean canShowSendingList(){
		if(hasSend)
			return true;
		return false;
	}
	public boolean isHasEdit() {
		return hasEdit;
	}
	public void setHasEdit(boolean hasEdit) {
		this.hasEdit = hasEdit;
	}
	public boolean isHasAudit() {
		return hasAudit;
	}
	public void setHasAudit(boolean hasAudit) {
		this.hasAudit = hasAudit;
	}
	public boolean isHasSend() {
		return hasSend;
	}
	public void setHasSend(boolean hasSend) {
		this.hasSend = hasSend;
	}
	public boolean isHasMmsItem() {
		return hasMmsItem;
	}
	public void setHasMmsItem(boolean hasMmsItem) {
		this.hasMmsItem = hasMmsItem;
	}
	
}
