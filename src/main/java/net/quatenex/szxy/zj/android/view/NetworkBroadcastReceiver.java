/*
 * Checks connectivity on each received broadcast and passes the result to the MsgClient singleton:
 * reconnect() when no network is found, notifyNetworkEnabled() when one is.
 */
package net.quatenex.szxy.zj.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quatenex.szxy.zj.android.util.ContextUtils;

import net.quatenex.szxy.zj.android.socket.MsgClient;

/**
 * 监测网络连接状态的广播类
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean hasNetwork = ContextUtils.hasNetwork(context);
		if (!hasNetwork) {
			Log.d("test", "检测到网络断开");
			MsgClient.getInstance().reconnect();
		} else {
			Log.d("test", "检测到网络连接上了");
			MsgClient.getInstance().notifyNetworkEnabled();
		}
	}

}
