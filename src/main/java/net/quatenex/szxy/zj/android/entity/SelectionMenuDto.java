/*
 * Pairs a user with a selection flag for one pickable menu row. Both values are fixed when the
 * entry is constructed.
 */
package net.quatenex.szxy.zj.android.entity;

/**
 * Menu entry for a user that can be picked, with whether it is picked.
 */
public class SelectionMenuDto extends BaseMenuDto {

	private EtohUser user;

	private boolean selected;

	public SelectionMenuDto(EtohUser user, boolean selected) {
		this.user = user;
		this.selected = selected;
	}

	public EtohUser getUser() {
		return user;
	}
}
