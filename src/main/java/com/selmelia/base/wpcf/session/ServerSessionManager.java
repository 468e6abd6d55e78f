/*
 * Tracks server-side MINA sessions by uuid and maps each logged-in user name to its session's
 * uuid. Sessions that are removed, or replaced by a newer login of the same user, go on a pending
 * list. A background loop closes and disposes those after a grace period. A second loop, started
 * by setDispatcher, reports the session count and user snapshots to the distributed dispatcher.
 * The two maps are concurrent; the pending list is guarded by synchronizing on itself.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.StringWrap;
import com.selmelia.base.wpcf.entity.UserSession;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSessionManager {

	private volatile DistributedDispatcher dispatcher;

	private ConcurrentMap<String, UserSession> sessions = null;

	/**
	 * Maps each user name to the uuid of that user's current entry in sessions.
	 */
	private ConcurrentMap<String, String> userSessionMap = null;

	/**
	 * Sessions waiting to be closed and disposed by ManagerThread; every access synchronizes on
	 * the list.
	 */
	private List<UserSession> removedSessions = null;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private String lastSessionName = null;

	private IoSession lastSession = null;

	/**
	 * Counts logged-in users whose names start with "$$$server"; this is subtracted from the
	 * session count reported to the dispatcher.
	 */
	private final AtomicInteger serverLoginedUserCount = new AtomicInteger(0);

	private final ExecutorService taskExecutor;

	public ServerSessionManager() {
		sessions = new ConcurrentHashMap<String, UserSession>();
		userSessionMap = new ConcurrentHashMap<String, String>();
		removedSessions = new LinkedList<UserSession>();
		// ManagerThread's loop flag is never cleared and the helper loops forever, so with two
		// threads a helper from a second setDispatcher call would never start.
		taskExecutor = Executors.newFixedThreadPool(2);
		taskExecutor.submit(new ManagerThread());
	}

	public void setDispatcher(DistributedDispatcher dispatcher) {
		this.dispatcher = dispatcher;

		taskExecutor.submit(new DispatcherHelpThread(dispatcher));
	}

	/**
	 * 添加sessionId和IoSession关系
	 * 
	 * @param uuid
	 * @param session
	 */
	public void addSession(String uuid, IoSession session) {
		// Stores the uuid on the IoSession so modifySession can find the UserSession from the
		// session alone.
		session.setAttribute("sessionName", uuid);
		UserSession rs = new UserSession();
		rs.setSession(session);
		rs.setUuid(uuid);
		sessions.put(uuid, rs);
	}

	/**
	 * 修改userSession和用户的关系
	 * 
	 * @param session
	 * @param user
	 * @param deviceId
	 */
	public void modifySession(IoSession session, CommUser user, String deviceId) {
		String uuid = (String) session.getAttribute("sessionName");
		UserSession us = sessions.get(uuid);
		// A session never passed to addSession, or already removed, is ignored.
		if (null == us)
			return;
		us.setUserName(user.getName());
		us.setDeviceId(deviceId);

		// 统计业务服务器登录的用户数量
		if (user.getName().startsWith("$$$server")) {
			serverLoginedUserCount.incrementAndGet();
		}

		// 要检查userSessionMap已经存在userName的映射关系
		String oldUuid = userSessionMap.putIfAbsent(user.getName(), uuid);
		if (oldUuid != null) {
			userSessionMap.remove(user.getName());
			// 不是同一个session，则要把之前的session进行删除
			if (!oldUuid.equals(uuid)) {
				UserSession oldUs = sessions.remove(oldUuid);
				if (oldUs != null) {
					oldUs.setRemovedTimeMillis();
					synchronized (this.removedSessions) {
						removedSessions.add(oldUs);
						decreaseServerLoginedUserCount(oldUs.getUserName());
					}
				}
			}
			userSessionMap.put(user.getName(), uuid);
		}
	}

	/**
	 * 通过sessionId获取IoSession
	 * 
	 * @param uuid
	 */
	public IoSession getSession(String uuid) {
		UserSession us = sessions.get(uuid);
		// The uuid must be registered; otherwise us is null and this throws NullPointerException.
		return us.getSession();
	}

	/**
	 * 通过sessionId删除缓存的IoSession
	 * 
	 * @param session
	 * @param uuid
	 * @param own
	 */
	public void removeSession(IoSession session, String uuid, boolean own) {
		UserSession removedSession = sessions.remove(uuid);
		if (removedSession != null) {
			String userName = removedSession.getUserName();
			if (userName != null) {
				if (!own) {
					// Only when own is false is the dispatcher told to drop the user remotely.
					dispatcher.DelRemoteWpcfUser(userName);
				}
				// The two-argument remove deletes the mapping only if it still points to this
				// uuid, leaving a newer login's mapping intact.
				final boolean removed = userSessionMap.remove(userName, uuid);
				if (!removed) {
					// 应该不会发生
					logger.warn("userSessionMap.remove() failed,removedUuid:{},userName:{}", uuid, userName);
				}
			}
			// 登录失败的用户，userName可能是为空的
			removedSession.setUserName(null);
			removedSession.setRemovedTimeMillis();
			synchronized (this.removedSessions) {
				removedSessions.add(removedSession);
				// Uses userName as read before it was cleared, so a removed server user still
				// lowers the count.
				decreaseServerLoginedUserCount(userName);
			}
		}
	}

	public String getLastSessionName() {
		return this.lastSessionName;
	}

	public String getFirstSession() {
		if (sessions.entrySet().iterator().hasNext()) {
			// ConcurrentHashMap iteration order is unspecified, so this returns any key, not the
			// oldest.
			return sessions.keySet().iterator().next();
		} else {
			return null;
		}
	}

	public IoSession getLastSession() {
		return this.lastSession;
	}

	public void setLastSession(String lastSessionName, IoSession lastSession) {
		this.lastSessionName = lastSessionName;
		this.lastSession = lastSession;
	}

	/**
	 * 获取IoSessionMap的总大小
	 */
	public int getSize() {
		return sessions.size();
	}

	public boolean isUserOnline(String userName, StringWrap deviceId) {
		String uuid = this.userSessionMap.get(userName);
		if (uuid == null) {
			return false;
		}
		UserSession userSession = sessions.get(uuid);
		// A name pointing at a missing session is stale, so both entries are cleaned up.
		if (userSession == null) {
			sessions.remove(uuid);
			userSessionMap.remove(userName);
			return false;
		}

		if (userSession.getSession() == null) {
			sessions.remove(uuid);
			return false;
		}

		// A closing session counts as offline but is left in place.
		if (userSession.getSession().isClosing()) {
			return false;
		}

		if (deviceId != null) {
			deviceId.setStr(userSession.getDeviceId());
		}

		return true;
	}

	public IoSession getSessionByUserName(String userName, StringWrap deviceId) {
		String uuid = this.userSessionMap.get(userName);
		if (uuid != null) {
			UserSession us = sessions.get(uuid);
			// Unlike isUserOnline, this method does not clean up stale entries.
			if (us != null) {
				if (deviceId != null) {
					deviceId.setStr(us.getDeviceId());
				}
				return us.getSession();
			}
		}
		return null;
	}

	public void processCommonMessageSent(String userName) {
		String uuid = this.userSessionMap.get(userName);
		if (uuid == null) {
			userSessionMap.remove(userName);
			return;
		}
		UserSession userSession = sessions.get(uuid);
		if (userSession == null) {
			userSessionMap.remove(userName);
			sessions.remove(uuid);
			return;
		}

		if (userSession.getSession() == null) {
			sessions.remove(uuid);
			return;
		}
		// Counts one sent message on the user's session, once the checks above have dropped stale
		// map entries.
		userSession.addSendCount(1);

	}

	public void processCommonMessageReceived(String userName) {
		String uuid = this.userSessionMap.get(userName);
		if (uuid == null) {
			userSessionMap.remove(userName);
			return;
		}
		UserSession userSession = sessions.get(uuid);
		if (userSession == null) {
			userSessionMap.remove(userName);
			sessions.remove(uuid);
			return;
		}

		if (userSession.getSession() == null) {
			sessions.remove(uuid);
			return;
		}
		// Counts one received message, after the same stale-entry checks as
		// processCommonMessageSent.
		userSession.addReceiveCount(1);

	}

	/**
	 * Submitted to the pool as a Runnable, so run executes on a pool thread. It sweeps
	 * removedSessions once a second and logs sizes every 30 seconds.
	 */
	class ManagerThread extends Thread {
		private boolean isRunning = true;
		private final Logger log = LoggerFactory.getLogger(getClass());

		public void run() {
			long lastLogTimeMillis = System.currentTimeMillis();
			while (this.isRunning) {
				try {
					// The last log time is passed through process so the 30-second interval
					// carries across iterations.
					lastLogTimeMillis = process(lastLogTimeMillis);
					Thread.sleep(1000);
				} catch (Throwable e) {
					log.error(e.getMessage(), e);
				}
			}
			log.error("managerThread is stoped!");
		}

		private long process(long lastLogTimeMillis) {
			long currentTimeMillis = System.currentTimeMillis();
			if (currentTimeMillis - lastLogTimeMillis > 30 * 1000) {
				log.info("serverSessionMap size: [{}],serverLoginedUserCount: [{}]", sessions.size(), serverLoginedUserCount.get());
				lastLogTimeMillis = currentTimeMillis;
			}
			synchronized (removedSessions) {
				for (Iterator<UserSession> it = removedSessions.iterator(); it.hasNext();) {
					long nowMillis = System.currentTimeMillis();
					UserSession us = it.next();
					IoSession session = us.getSession();
					if (session == null) {
						if (log.isDebugEnabled()) {
							log.debug("session is null,removed!uuid:{},userName:{}", us.getUuid(), us.getUserName());
						}
						// 理论上不会出现
						us.dispose();
						it.remove();
						continue;
					}

					long diff = nowMillis - us.getRemovedTimeMillis();
					// 约定在3秒后可以断开
					if (diff > 3000L) {
						// A session still connected after 3 seconds is closed immediately; a later
						// sweep removes it once its close future reports closed. For example, a
						// session removed at 0 ms is closed at about 4000 ms and disposed at about
						// 5000 ms.
						if (session.isConnected()) {
							session.close(true);
						} else {
							if (session.getCloseFuture().isClosed()) {
								it.remove();
								if (log.isDebugEnabled()) {
									log.debug("closed session is removed,uuid:{},userName:{}", us.getUuid(), us.getUserName());
								}
								us.dispose();
							} else {
								if (session.isClosing() && log.isDebugEnabled()) {
									log.debug("closing session,uuid:{},userName:{}", us.getUuid(), us.getUserName());
								}

								// A session that is neither connected nor fully closed is dropped
								// anyway once 20 seconds have passed.
								if (diff > 20000L) {
									if (log.isDebugEnabled()) {
										log.debug("closing session timeout,removed!uuid:{},userName:{}", us.getUuid(), us.getUserName());
									}
									us.dispose();
									it.remove();
								}
							}
						}
					}
				}
			}
			return lastLogTimeMillis;
		}
	}

	/**
	 * Every 5 seconds, uploads the count of non-server sessions and, when the dispatcher asks for
	 * it, a snapshot of all mapped user names.
	 */
	class DispatcherHelpThread extends Thread {
		private DistributedDispatcher dispatcher;

		public DispatcherHelpThread(DistributedDispatcher dispatcher) {
			this.dispatcher = dispatcher;
		}

		public void run() {
			while (true) {
				try {
					Thread.sleep(5000);

					// sessions also holds connections that have not logged in yet, so 12 sessions
					// with 2 server users reports 10.
					dispatcher.uploadUserSessionSize(sessions.size() - serverLoginedUserCount.get());
					if (dispatcher.tryRebuidServerUserSnapshotData()) {
						// 依然要把最新快照传递到服务器端
						String[] wpcfUserArray = userSessionMap.keySet().toArray(new String[0]);
						dispatcher.rebuidServerUserSnapshotData(wpcfUserArray);
					}
				} catch (Throwable e) {
					// Exceptions are logged and the loop continues.
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	private void decreaseServerLoginedUserCount(String userName) {
		// A session that never logged in has no name and was never counted.
		if (userName == null) {
			return;
		}
		if (userName.startsWith("$$$server")) {
			serverLoginedUserCount.decrementAndGet();
		}
	}

}
