/*
 * Holds one account's profile as a Serializable bean of text fields plus a numeric sex code. The
 * only derived value is getSexStr, which turns the code into its display text through SexEnum.
 */
package net.quatenex.szxy.zj.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.zj.android.enums.SexEnum;

/**
 * 帐号个人资料
 */
public class Account implements Serializable {

	/**
	 * A fixed serial id keeps serialized copies readable after fields are added; changing it makes
	 * older serialized data fail to load.
	 */
	private static final long serialVersionUID = 2580183376539208627L;

	private String accountId;
	private String username;
	private String password;
	private String name;
	private String realName;
	private String nickname;
	private String numberId;
	private String unitname;
	private String email;
	private String homepage;
	private String msn;
	private String phone;
	private String qq;
	private String photoUrl;
	private int sex;// 0 未知 ， 1 男 ， 2 女

	/**
	 * 性别的文字，男、女或未知
	 */
	public String getSexStr() {
		// Reads the description from SexEnum for the stored code. For example, a sex of 2 gives
		// the text for female, per the codes listed on the field.
		return SexEnum.valueOf(sex).getDescription();
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNumberId() {
		return numberId;
	}

	public void setNumberId(String numberId) {
		this.numberId = numberId;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Returns the raw code (0, 1 or 2, per the field comment); getSexStr gives the display form.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
