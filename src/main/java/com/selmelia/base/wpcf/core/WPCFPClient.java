/*
 * Client side of one connection to a CommServer, built on a MINA NioSocketConnector. It connects,
 * sends a LoginMessage, sends CommonMessages and keeps the link alive with heartbeats. init must
 * run before connect, because connect throws while the connector is null. connect blocks only
 * until the TCP connection is made, then writes the login. The login answer arrives later on a
 * MINA thread, through WPCFPClientSessionHandler calling onLogined. The volatile flags are shared
 * between the caller's thread and those I/O threads. close disposes the connector, after which
 * connect throws instead of reconnecting.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.session.ClientSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * provide wpcfp client api
 */
public class WPCFPClient {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 是否已经登录
     */
    private volatile boolean logined = false;

    /**
     * 是否已经连接成功
     */
    private volatile boolean connected = false;

    /**
     * 是否正在连接服务器中
     */
    private volatile boolean connecting = false;

    /**
     * 手动断开连接
     */
    private volatile boolean manualClose = false;

    /**
     * 登陆类型，默认1；设置token后为2
     */
    private volatile int loginType = 1;

    /**
     * 是否被服务器踢出，true-是
     */
    private volatile boolean kickedOutByServer = false;

    /**
     * Passed to the listener and to the session handler so that their callbacks can tell which
     * client they come from.
     */
    private final String clientId;
    private final WPCFPClientListener clientListener;

    public WPCFPClient(String clientId, WPCFPClientListener clientListener) {
        super();
        this.clientId = clientId;
        this.clientListener = clientListener;
    }

    public void setManualClose(boolean manualClose) {
        this.manualClose = manualClose;
    }

    public boolean isManualClose() {
        return manualClose;
    }

    public boolean isKickedOutByServer() {
        return kickedOutByServer;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isLogined() {
        return logined;
    }

    public IoSession getSession() {
        return session;
    }

    /**
     * Assigned by init. connect, onDisconnected and the log messages all rely on it being
     * non-null.
     */
    private CommServer commServer;
    private NioSocketConnector connector;
    private ClientSessionManager clientManager;

    private String clientName;

    private String password;

    private IoSession session;

    /**
     * Used by init as the keep-alive request interval, in seconds.
     */
    private int heartBeatIntervalSeconds;

    /**
     * Builds the connector with one I/O processor per available core plus one, a 10-second connect
     * timeout and Nagle disabled. The filter chain is codec first, then keepAlive, so the
     * keep-alive filter sees decoded message objects rather than raw bytes.
     */
    public void init(CommUser user, CommServer commServer, ClientSessionManager clientManager,
            WPCFPClientHandler handler, ExecutorService taskExecutor, int heartBeatIntervalSeconds) {
        this.commServer = commServer;
        this.clientName = user.getName();
        this.clientManager = clientManager;
        this.password = user.getPassword();
        this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;

        // 初始化connector
        connector = new NioSocketConnector(Runtime.getRuntime().availableProcessors() + 1);
        connector.setConnectTimeoutMillis(10000L);
        connector.getSessionConfig().setTcpNoDelay(true);
        connector.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));
        WPCFPClientSessionHandler sessionHandler =
                new WPCFPClientSessionHandler(this, commServer.getName(), handler, taskExecutor, clientId);
        connector.setHandler(sessionHandler);

        // When the server sends an ActiveMessage, getResponse answers it with an ActiveRespMessage
        // that carries the same sequence. Heartbeats this client starts get a fresh sequence from
        // getRequest, and an incoming ActiveRespMessage counts as their answer.
        KeepAliveMessageFactory heartBeatFactory = new KeepAliveMessageFactory() {
            /**
             * 定义服务器端的心跳包应答信息
             */
            public boolean isResponse(IoSession session, Object message) {
                if (message instanceof ActiveRespMessage) {
                    return true;
                }
                return false;
            }

            /**
             * 定义心跳包请求信息
             */
            public boolean isRequest(IoSession session, Object message) {
                if (message instanceof ActiveMessage) {
                    return true;
                }
                return false;
            }

            public Object getResponse(IoSession session, Object message) {
                ActiveMessage activeMessage = (ActiveMessage) message;
                ActiveRespMessage heartMessage = new ActiveRespMessage();
                heartMessage.setSequence(activeMessage.getSequence());
                return heartMessage;
            }

            public Object getRequest(IoSession session) {
                ActiveMessage heartMessage = new ActiveMessage();
                heartMessage.setSequence(UUIDGenerator.generateBytes());

                return heartMessage;
            }
        };

        // Heartbeats fire when the session has been idle in both directions for the interval. With
        // an interval of 30, a request goes out after 30 idle seconds, and the client waits 2*30+1
        // = 61 seconds for the reply.
        KeepAliveFilter heartBeat =
                new KeepAliveFilter(heartBeatFactory, IdleStatus.BOTH_IDLE,
                        new KeepAliveRequestTimeoutHandlerImpl());
        heartBeat.setRequestInterval(heartBeatIntervalSeconds);
        heartBeat.setRequestTimeout(2 * heartBeatIntervalSeconds + 1);
        connector.getFilterChain().addLast("keepAlive", heartBeat);
    }

    /**
     * Runs when a heartbeat gets no reply within the request timeout. It closes the session at
     * once, which leads to sessionClosed and then onDisconnected.
     */
    private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler {

        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session)
                throws Exception {
            logger.error("Heart Beat timeout!");
            session.close(true);
        }
    }

    /**
     * 发起连接
     * 
     * @return 是否登陆成功
     * @throws WPCFPException
     */
    public synchronized boolean connect() throws WPCFPException {
        // Guards against connect being called before init has created the connector.
        if (connector == null) {
            throw new WPCFPException("SocketConnector is null!");
        }
        // After close has disposed the connector, this client cannot connect again. A new
        // WPCFPClient is needed.
        if (connector.isDisposing() || connector.isDisposed()) {
            throw new WPCFPException("SocketConnector has been disposed already!");
        }
        // When already logged in, returns true without opening a second connection.
        if (isLogined()) {
            return true;
        }

        logger.info("Start connect to [" + commServer.getAddress() + ":" + commServer.getPort()
                + "] ...");

        // Cleared on connect failure, on interrupt, or later by onLogined or onDisconnected.
        connecting = true;

        ConnectFuture future = null;
        try {
            future = connector.connect(new InetSocketAddress(commServer.getAddress(), commServer
                    .getPort()));
            logger.debug("client idle time:{}", connector.getSessionConfig().getBothIdleTime());
            future.await();
            // MINA's getSession rethrows a failed connect as RuntimeIoException, which the catch
            // below handles.
            session = future.getSession();
            connected = true;
        }
        catch (RuntimeIoException e) {
            logger.error(commServer.getName() + " Failed to connect.", e);

            connecting = false;
            if (clientListener != null && !manualClose) {
                clientListener.onDisconnected(clientId);
            }

            return false;
        }
        catch (InterruptedException e) {
            // Restores the interrupt status so the isInterrupted check below returns false.
            // Setting manualClose keeps later disconnect callbacks from reaching the listener.
            manualClose = true;// 线程被中断时视为手动关闭
            Thread.currentThread().interrupt();
            if (future != null) {
                future.cancel();
            }
        }

        if (Thread.currentThread().isInterrupted()) {
            connecting = false;
            connected = false;

            return false;
        }

        if (connected) {
            logger.info("Finish connect to [" + commServer.getAddress() + ":"
                    + commServer.getPort() + "]");

            // 发送登陆包
            logger.info("Start login ...");

            // The login is only written here. logined changes later, when the session handler
            // receives the LoginRespMessage.
            doLogin();

            if (clientListener == null) {
                logger.info("Finish login,result [" + logined + "]");
            }
        }

        // On a fresh connection this is usually still false, because the login reply has not been
        // processed yet. The listener's onLogined reports the real outcome.
        return logined;
    }

    /**
     * The timestamp is 14 digits, year through second, in the JVM's default time zone. The login
     * type is 1 unless setToken has switched it to 2. token and extendedInformation stay null if
     * their setters were never called.
     */
    private void doLogin() throws WPCFPException {
        LoginMessage loginMessage = new LoginMessage();
        loginMessage.setUserName(clientName + "");

        loginMessage.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        loginMessage.setUserSigh(loginMessage.generateUserSign(password));
        loginMessage.setSequence(UUIDGenerator.generateBytes());
        loginMessage.setLoginType(loginType);
        loginMessage.setExtendedInformation(extendedInformation);
        loginMessage.setToken(token);
        loginMessage.setWpcfVersion(20);

        // The write is asynchronous. Its future is not checked, so a failed write shows up only as
        // a close or a missing login reply.
        session.write(loginMessage);
    }

    /**
     * 登录后处理，成功或失败
     * 
     * @param status
     */
    public void onLogined(int status) {
        // Status 0 means success. Every other status, including 8 and 9 from the session handler,
        // leaves the client logged out.
        this.logined = status == 0 ? true : false;

        logger.info("Finish login,result [" + logined + "]");

        // 手动更改被服务端踢出标志
        kickedOutByServer = false;

        // The connecting flag is cleared in both branches. With a listener present, it is cleared
        // only after the listener returns.
        if (clientListener != null) {
            clientListener.onLogined(clientId, status);

            connecting = false;//清理标志
        }
        else {
            if (connecting) {
                connecting = false;
            }
        }
    }

    /**
     * 操作完成后处理服务器断开连接
     */
    public void onDisconnected() {
        logined = false;

        if (connecting) {
            connecting = false;
        }

        // Removes the client from the manager using the server name as the key.
        if (clientManager != null) {
            clientManager.removeClient(commServer.getName());
        }

        // A close started by close() or by the same-device login status sets manualClose first, so
        // the listener is not told of those disconnects.
        if (clientListener != null && !manualClose) {
            clientListener.onDisconnected(clientId);
        }
    }

    /**
     * 主动关闭客户端
     */
    public CloseFuture close() {
        // Returns null when no session was ever obtained.
        CloseFuture closeFuture = null;

        // 手动关闭服务器
        this.manualClose = true;

        // 重置连接和登陆标志
        connecting = false;
        // Flags are reset before disposing, so a concurrent caller of isLogined or isConnecting
        // sees the client as closed right away.
        connected = false;
        logined = false;

        if (connector != null) {
            // The connector is disposed before the session is closed. Any later connect then
            // throws.
            connector.dispose();
        }

        if (session != null) {
            logger.debug("close WpcfpClient");

            closeFuture = session.close(true);
        }

        return closeFuture;
    }

    /**
     * 发送消息对象到 server
     * 
     * @see org.apache.mina.core.session.IoSession#write(java.lang.Object)
     */
    public WriteFuture sendMessage(CommonMessage message) {
        // Bodies over 30720 bytes (30 KiB) are rejected by throwing instead of through the
        // returned future.
        if (message.getBody().length > 30720) {
            throw new RuntimeException("body length cannot exceed 30720");
        }
        if (session == null) {
            logger.error("Session is null ,message not sent ! messageId:{}",
                    Tools.toHexString(message.getSequence()));

            // Without a session, the caller gets a future that has already failed with
            // IllegalArgumentException, instead of an exception thrown here.
            DefaultWriteFuture future = new DefaultWriteFuture(session);
            future.setException(new IllegalArgumentException("session is null"));
            return future;
        }
        return session.write(message);
    }

    /**
     * Only sets the flag. onLogined sets it back to false on the next login reply.
     */
    public void kickedOutByServer() {
        this.kickedOutByServer = true;
    }

    private byte[] extendedInformation;
    private String token;

    /**
     * 设置登录集群所需要的token信息
     * 
     * @param token
     *            票据
     */
    public void setToken(String token) {
        this.token = token;
        // Later logins send type 2. No shown method switches back to type 1.
        loginType = 2;
    }

    /**
     * 扩充属性
     * 
     * @param extendedInformation
     */
    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }
}
