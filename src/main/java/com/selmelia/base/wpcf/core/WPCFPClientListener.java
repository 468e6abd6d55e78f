/*
 * Callbacks a client fires with its login status and when it disconnects, each keyed by the client
 * id.
 */
package com.selmelia.base.wpcf.core;

/**
 * WPCFPClient的登录结果与断开通知
 */
public interface WPCFPClientListener {

	public void onLogined(String clientId, int status);

	public void onDisconnected(String clientId);
}
