/*
 * Keeps one WPCFPClient per communication server, keyed by server name, with every client logging
 * in as the same user. Setting the server list creates and connects a client for each entry.
 * Clients can also be added, removed and looked up by name.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.core.WPCFPClientListener;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSessionManager {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final Map<String, WPCFPClient> clientMap = new ConcurrentHashMap<String, WPCFPClient>();

	/**
	 * Read by createClient, so it must be set before setCommServerList for the new pools to use
	 * it.
	 */
	private int processThreadCount = 10;

	private final CommUser commUser;

	private List<CommServer> commServerList;

	public ClientSessionManager(CommUser commUser) {
		this.commUser = commUser;
	}

	public void setProcessThreadCount(int processThreadCount) {
		this.processThreadCount = processThreadCount;
	}

	public List<CommServer> getCommServerList() {
		return commServerList;
	}

	public void setCommServerList(List<CommServer> commServerList) {
		this.commServerList = commServerList;

		if (commServerList == null) {
			this.commServerList.size();
		}

		for (CommServer commServer : commServerList) {
			createClient(commUser, commServer);
		}

	}

	/**
	 * 添加WPCFPClient到当前列表
	 * 
	 * @param name
	 * @param client
	 */
	public void addClient(String name, WPCFPClient client) {
		clientMap.put(name, client);
	}

	/**
	 * 删除指定名字的WPCFPClient
	 * 
	 * @param name
	 */
	public void removeClient(String name) {
		clientMap.remove(name);
	}

	/**
	 * 通过名字获取对应的WPCFPClient
	 * 
	 * @param name
	 */
	public WPCFPClient getClient(String name) {
		return clientMap.get(name);
	}

	/**
	 * 新建和指定服务器连接的WPCFPClient
	 * 
	 * @param user
	 * @param commServer
	 * @return
	 */
	public boolean createClient(CommUser user, CommServer commServer) {
		// A server without a name is skipped and reported as false.
		if (commServer.getName() == null) {
			return false;
		}
		// An existing client under this name counts as success and is not reconnected.
		WPCFPClient client = clientMap.get(commServer.getName());
		if (client != null) {
			return true;
		}

		WPCFPClientListener listener = new WPCFPClientListener() {

			@Override
			public void onDisconnected(String name) {

			}

			@Override
			public void onLogined(String name, int status) {

			}
		};

		// Both listener callbacks do nothing.
		client = new WPCFPClient(UUIDUtils.createId(), listener);

		// Each client gets its own new fixed pool of processThreadCount threads.
		client.init(user, commServer, this, null, Executors.newFixedThreadPool(processThreadCount), 30);

		// Registered before connecting, so after a failed connect the client stays in the map, and
		// a later call for the same name returns true.
		addClient(commServer.getName(), client);
		boolean status = false;
		try {
			status = client.connect();
		} catch (WPCFPException e) {
			logger.error(e.getMessage(), e);
		}
		logger.info("commServer[" + commServer.getName() + "] created,status:" + status);
		// False when connect reports failure or throws WPCFPException.
		return status;
	}
}
