/*
 * Holds an immutable name and value pair, Serializable for Java serialization; both fields are set
 * only in the constructor.
 */
package net.quatenex.szxy.zj.android.entity;

import java.io.Serializable;

/**
 * 一条名称、值形式的详细信息
 */
public class DetailDto implements Serializable {

	private static final long serialVersionUID = -4370331826218385166L;

	private String name;
	private String value;

	public DetailDto(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
