/*
 * Runs a MINA TCP acceptor on its own thread for a server that can pass messages to other nodes.
 * The constructor creates the acceptor, a session manager and a distributed dispatcher whose Redis
 * side it initializes, and links the manager and dispatcher to each other. run() then builds the
 * filter chain (optional executor, optional logging, protocol codec, keep-alive), installs the
 * session handler, applies socket settings from the shared config and binds the port. Only after a
 * successful bind does the dispatcher upload this server's address; it initializes clients either
 * way. sendMessage writes to a locally connected user, or asks the dispatcher to forward the
 * message to another node.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.distributed.DistConcurrentHashMap;
import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IP端口多线程异步通讯
 *
 */
public class WPCFPServer extends Thread {

	/**
	 * Assigned only in run(), so it is null until the thread has started.
	 */
	private WPCFPConfig config;

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * WPCFP Server的端口
	 */
	private int serverPort = 5100;

	/**
	 * WPCFP Server的IO事件执行线程池大小，大于0时才启用
	 */
	public int serverThreadCount = 0;

	/**
	 * WPCFP Server的消息处理线程最大同时支持的线程数
	 */
	private int processThreadCount = 200;

	private final String serverName;

	/**
	 * Session管理器，在Server中缓存客户端连接与对应的Session
	 */
	private final ServerSessionManager sessionManager;

	/**
	 * WpcfServerHandler保存的是服务器上收到通用帧和命令帧后的处理方法
	 */
	private final WpcfServerHandler handler;

	private final int heartBeatIntervalSeconds;

	private final boolean isKickNewUserWithSameName;

	private final NioSocketAcceptor acceptor;

	private final DistributedDispatcher dispatcher;

	static {
		// 设置IoBuffer可以使用堆内存
		IoBuffer.setUseDirectBuffer(false);
	}

	/**
	 * 服务端构造方法
	 *
	 * @param serverName 服务名称
	 * @param serverPort 监听端口
	 * @param handler 消息处理器
	 * @param serverThreadCount IO事件执行线程池大小
	 * @param processThreadCount 消息处理线程数
	 * @param heartBeatIntervalSeconds 心跳间隔（秒）
	 * @param isKickNewUserWithSameName 同名用户登录时是否踢掉新用户
	 */
	public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler, int serverThreadCount,
			int processThreadCount, int heartBeatIntervalSeconds, boolean isKickNewUserWithSameName) {
		this.serverName = serverName;
		this.serverThreadCount = serverThreadCount;
		this.processThreadCount = processThreadCount;

		this.sessionManager = new ServerSessionManager();
		this.handler = handler;
		this.serverPort = serverPort;
		this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;
		this.isKickNewUserWithSameName = isKickNewUserWithSameName;

		// One NIO processor more than the CPU count; on 8 cores that gives 9.
		acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);

		// The dispatcher takes the session manager here and is handed back to the manager below,
		// so the two hold references to each other.
		dispatcher = new DistributedDispatcher(serverPort, sessionManager);
		dispatcher.initRedis(true);

		sessionManager.setDispatcher(dispatcher);
	}

	public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler, int serverThreadCount,
			int processThreadCount) {
		// Defaults to a 30-second heartbeat and does not kick a new user with the same name.
		this(serverName, serverPort, handler, serverThreadCount, processThreadCount, 30, false);
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Takes effect only if called before run() binds; the dispatcher keeps the port it received in
	 * the constructor.
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void close() {
		// Stops listening on the bound address; it does not stop or reset the dispatcher.
		acceptor.unbind();
	}

	@Override
	public void run() {
		config = WPCFPConfig.getInstance();

		// Added first, so the later filters and the handler run on the pool;
		// OrderedThreadPoolExecutor keeps each session's events in order.
		if (serverThreadCount > 0) {
			ExecutorService service = new OrderedThreadPoolExecutor(serverThreadCount);
			acceptor.getFilterChain().addLast("exector", new ExecutorFilter(service));
		}

		if (config.isEnableLoggingFilter()) {
			acceptor.getFilterChain().addLast("logger", new LoggingFilter());
		}

		// Placed before keep-alive so that filter sees decoded ActiveMessage and ActiveRespMessage
		// objects rather than raw buffers.
		acceptor.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0x00));

		// Requests are ActiveMessage and replies are ActiveRespMessage; a request is sent after
		// the session has been idle in both directions.
		KeepAliveFilter filter = new KeepAliveFilter(new KeepAliveMessageFactory() {

			@Override
			public boolean isResponse(IoSession session, Object msg) {
				return msg instanceof ActiveRespMessage;
			}

			@Override
			public boolean isRequest(IoSession session, Object msg) {
				return msg instanceof ActiveMessage;
			}

			@Override
			public Object getResponse(IoSession session, Object msg) {
				ActiveRespMessage message = new ActiveRespMessage();
				// The cast holds because MINA asks for a response only for messages that isRequest
				// accepted, and the reply echoes the request's sequence.
				message.setSequence(((ActiveMessage) msg).getSequence());
				return message;
			}

			@Override
			public Object getRequest(IoSession session) {
				ActiveMessage message = new ActiveMessage();
				message.setSequence(UUIDGenerator.generateBytes());
				return message;
			}
		}, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());
		filter.setRequestInterval(heartBeatIntervalSeconds);
		// With the 30-second default, a request goes out after 30 idle seconds and times out after
		// 62 seconds.
		filter.setRequestTimeout(heartBeatIntervalSeconds * 2 + 2);
		acceptor.getFilterChain().addLast("keepAlive", filter);

		// The handler shares this server's session manager and dispatcher, so sessions it
		// registers are the ones sendMessage looks up.
		acceptor.setHandler(
				new WPCFPServerSessionHandler(serverName, handler, processThreadCount, sessionManager,
						isKickNewUserWithSameName, dispatcher));

		// A size of zero or less leaves the operating system default in place.
		if (config.getReceiveBufferSize() > 0) {
			acceptor.getSessionConfig().setReceiveBufferSize(config.getReceiveBufferSize());
		}
		if (config.getSendBufferSize() > 0) {
			acceptor.getSessionConfig().setSendBufferSize(config.getSendBufferSize());
		}
		acceptor.getSessionConfig().setTcpNoDelay(config.isTcpNoDelay());

		acceptor.setReuseAddress(config.isReuseAddress());
		acceptor.setBacklog(config.getBacklog());

		// A bind failure is logged, and the server address is then not uploaded; the first client
		// scan still runs, so senders waiting for it are released.
		try {
			// Binds the wildcard address, so the server listens on every local interface.
			acceptor.bind(new InetSocketAddress(serverPort));

			logger.info("[" + serverName + "] -> " + ("Listening on port " + serverPort));

			System.out.println("[" + serverName + "] -> " + ("Listening on port " + serverPort));
		} catch (IOException e) {
			logger.error("TOCServer bind failed!!!", e);
			System.out.println("TOCServer bind failed!!! Please restart : " + e.getMessage());
			dispatcher.firstInitClients();
			return;
		}

		// 上传本服务器地址并初始化客户端
		dispatcher.uploadWpcfServerAddr();
		dispatcher.firstInitClients();
	}

	/**
	 * 向指定用户发送消息，本节点无该用户会话时尝试转发到其他节点
	 *
	 * @param userName 接收用户名
	 * @param message 消息
	 * @return WriteFuture，转发成功时为null
	 */
	public WriteFuture sendMessage(String userName, CommonMessage message) {
		// 判断body长度是否超过限制
		if (message.getBody().length > 30720) {
			throw new RuntimeException("body length cannot exceed 30720");
		}
		// Only this node's sessions are checked here; a miss falls through to forwarding.
		IoSession sessionByUserName = sessionManager.getSessionByUserName(userName, null);
		if (sessionByUserName == null) {
			// A true result means another node took the message, and the caller then gets null
			// instead of a future.
			Boolean isSendToOtherNode = dispatcher.sendForwardMessage(message, null);
			if (isSendToOtherNode) {
				return null;
			}
			logger.error("Session is null ,message not sent ! toClientUser:{},messageId:{}",
					userName, Tools.toHexString(message.getSequence()));
			// The failure is reported through a future built on the null session, so callers check
			// the future rather than catch an exception.
			WriteFuture future = new DefaultWriteFuture(sessionByUserName);
			future.setException(new IllegalArgumentException("session is null"));
			return future;
		}

		// Stamps the protocol version that was stored on the session under "ver".
		message.setWpcfVersion((Integer) sessionByUserName.getAttribute("ver"));
		message.setAppVersion(message.getAppVersion());
		return sessionByUserName.write(message);
	}

	public boolean isUserOnline(String userName) {
		// Asks the dispatcher, so a user connected to another node can also count as online.
		return dispatcher.isUserOnline(userName, null);
	}

	public boolean isMasterServer() {
		return dispatcher.isMasterServer();
	}

	public DistConcurrentHashMap<String, Object> getDistMap(String name) {
		// Returns the map registered under this name by the dispatcher's map factory.
		return dispatcher.getDistMapFactory().getDistMap(name);
	}

	public static void main(String[] args) {
		// Starts a test server on port 5100 with no handler, no I/O executor and 20 processing
		// threads.
		WPCFPServer server = new WPCFPServer("test", 5100, null, 0, 20);
		server.start();
	}

	/**
	 * Closes a session whose heartbeat was not answered in time, logging the name of the CommUser
	 * stored under "userName", or an empty name when there is none.
	 */
	private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler {

		@Override
		public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
			CommUser user = (CommUser) session.getAttribute("userName");
			String userName = user == null ? "" : user.getName();
			logger.error("Heart Beat timeout! userName is [{}]", userName);
			// Closes at once, without waiting for pending writes to flush.
			session.close(true);
		}
	}

}
