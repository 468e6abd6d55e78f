/*
 * Single callback with no arguments, run when a connection is lost. It carries no reason and no
 * identifier.
 */
package com.selmelia.base.wpcf.listener;

/**
 * 连接断开后的处理，设置后取代WpcfClient自带的重连
 */
public interface DisconnectedListener {

	public void onDisconnected();
}
