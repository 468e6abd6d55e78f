/*
 * Maps a chat group between this object and the msg_group table through column constants,
 * toContentValues and getAllColumns. Group members are kept in the separate msg_group_member
 * table, not here.
 */
package net.quatenex.szxy.zj.android.entity;

import android.content.ContentValues;

/**
 * One row of msg_group, a chat group known on this device.
 */
public class MsgGroup {

	public static final String TABLE_NAME = "msg_group";

	public static final String ID = "id";// 群组ID
	public static final String NAME = "name";// 群组名称
	/**
	 * Stored as a plain string supplied by the caller; nothing in this class computes the hash.
	 */
	public static final String MEMBER_HASH = "member_hash";// 成员hash
	public static final String TYPE = "type";// 群组类型

	private String id;
	private String name;
	private String memberHash;
	private int type;

	public MsgGroup() {

	}

	/**
	 * Leaves type at 0, so a group built this way is stored with type 0 unless setType is called
	 * first.
	 */
	public MsgGroup(String id, String name, String memberHash) {
		super();
		this.id = id;
		this.name = name;
		this.memberHash = memberHash;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put(ID, id);
		values.put(NAME, name);
		values.put(MEMBER_HASH, memberHash);
		values.put(TYPE, type);

		return values;
	}

	public static String[] getAllColumns() {
		String[] columns = new String[] { ID, NAME, MEMBER_HASH, TYPE };

		return columns;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberHash() {
		return memberHash;
	}

	public void setMemberHash(String memberHash) {
		this.memberHash = memberHash;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
