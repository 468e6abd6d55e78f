/*
 * Mutable bean for a server's name, address and port. It does no validation, so the port stays 0
 * and the strings stay null until they are set.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 服务器：名称、地址与端口
 */
public class CommServer {

	private String name;

	private String address;

	private int port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
