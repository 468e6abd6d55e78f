/*
 * Mutable holder for a login name and password. dispose() sets both fields to null so this object
 * stops referring to the credentials once they have been used.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 登录用户：用户名与密码
 */
public class CommUser {

	private String name;

	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void dispose() {
		this.name = null;
		this.password = null;
	}
}
