/*
 * Keeps one logged-in connection to a WPCF server and reconnects it when it drops. connect can
 * first ask an entry server for the real host and port. It then builds a fresh WPCFPClient under a
 * new random client id and blocks up to 10 seconds on LOGIN_LOCK until ClientListener reports a
 * login or a disconnect. Handler and ClientListener receive that client's callbacks, ignore those
 * carrying a different id, and pass messages on to the WpcfClientHandler. Reconnects all go
 * through startReconnect, triggered by disconnects, entry-server failures, login timeouts and a
 * help thread that checks every 20 seconds; the logged-in, kicked-out, password-error and network
 * flags decide whether an attempt is made.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.core.WPCFPClientHandler;
import com.selmelia.base.wpcf.core.WPCFPClientListener;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entry.EntryClient;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfClient
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Replaced on every connect and set to null by destroyOldClient; sendMessage returns null
     * while it is null.
     */
    private volatile WPCFPClient wpcfpClient;

    /**
     * A new UUID per connect; callbacks carrying any other id are only logged, except that
     * onLogined stores the login status first.
     */
    private volatile String _clientId;

    private WpcfClientHandler _handler;

    private CommUser _commUser;

    /**
     * Volatile because connect overwrites its address and port with the entry server's answer.
     */
    private volatile CommServer _commServer;
    
    private DisconnectedListener _disconnectedListener;

    /**
     * The entry server as "host:port", or null to connect straight to the address given to the
     * constructor.
     */
    private final String entryServer;

    private int _processThreadCount;

    private int _heartBeatIntervalSeconds;

    private String _token;

    private byte[] _extendedInformation;

    /**
     * While false, connect returns false at once and the help thread skips its check.
     */
    private volatile boolean systemNetworkStatus = true;

    /**
     * Set by a kick-out with reason 1 or by login status 8; while true, neither
     * onClientDisconnected nor the help thread reconnects.
     */
    private volatile boolean kickedOutByServer = false;

    private volatile boolean logined = false;

    /**
     * Last status passed to onLogined, -1 until the first reply arrives; only 0 counts as logged
     * in.
     */
    private volatile int loginStatus = -1;

    /**
     * True after login status 1; while it holds, onClientDisconnected and the help thread make no
     * reconnect, until a later login reply with another status clears it.
     */
    private volatile boolean realPasswordError = false;

    private final ClientListener clientListener = new ClientListener();
    // 等待登录应答结果锁
    private final Object LOGIN_LOCK = new Object();

    /**
     * Cleared by close and destroy, set again when the network is marked up.
     */
    private volatile boolean needReconnect = true;

    /**
     * Created once and handed to every WPCFPClient that connect builds, so reconnects reuse the
     * same pool; only destroy shuts it down.
     */
    private final ExecutorService taskExecutorForProcess;
    
    private volatile HelpThread helpThread;
    
    public void setNeedReconnect(boolean needReconnect)
    {
        this.needReconnect = needReconnect;
    }

    public void setLoginStatus(int loginStatus)
    {
        this.loginStatus = loginStatus;
    }

    public int getLoginStatus()
    {
        return loginStatus;
    }

    public WpcfClient(String clientName, String wpcfServer, int wpcfPort, String userName, String userPassword,
            WpcfClientHandler handler, int processThreadCount, int heartBeatIntervalSeconds, String entryServer)
    {
        // Executors.newFixedThreadPool rejects a count below 1 with IllegalArgumentException, so
        // processThreadCount must be positive.
        this.taskExecutorForProcess = Executors.newFixedThreadPool(processThreadCount);//在构造方法里对线程池初始化，这样在重连时便不会重复创建多个线程池
        this.entryServer = entryServer;
        CommServer commServer = new CommServer();
        commServer.setAddress(wpcfServer);
        commServer.setPort(wpcfPort);
        commServer.setName(clientName);
        this._commServer = commServer;
        CommUser commUser = new CommUser();
        commUser.setName(userName);
        commUser.setPassword(userPassword);
        this._commUser = commUser;
        this._handler = handler;
        this._processThreadCount = processThreadCount;
        _heartBeatIntervalSeconds = heartBeatIntervalSeconds;
        
        // The help thread starts with the object, so even without a call to connect its first
        // check about 20 seconds later starts a reconnect unless a flag stops it.
        helpThread = new HelpThread();
        helpThread.start();
    }
    
    public WpcfClient(String clientName, String wpcfServer, int wpcfPort, String userName, String userPassword,
            WpcfClientHandler handler, int processThreadCount,String entryServer)
    {
       // Uses a 30-second heartbeat interval.
       this(clientName,wpcfServer,wpcfPort,userName,userPassword,handler,processThreadCount,30,entryServer);
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener)
    {
        this._disconnectedListener = disconnectedListener;
    }
    public void setToken(String token)
    {
        this._token = token;
    }
    public void setExtendedInformation(byte[] extendedInformation)
    {
        this._extendedInformation = extendedInformation;
    }
    /**
     * Synchronized, so the retry threads, the help thread and callers never run two connects at
     * once; a later caller finds the client logged in and returns true. Returns false when the
     * network is marked down or the entry address is malformed, otherwise the login result after
     * the wait.
     */
    public synchronized boolean connect() throws WpcfException, EntryServerConnectionException, EntryServerException
    {
        if (!systemNetworkStatus) return false;
        
        if (isLogined())
        {
            logger.info("如果系统已经是登录成功状态，则不需要重连");
            return true;
        }
        
        setLogined(false);

        // 妥善处理老的 client 实例
        destroyOldClient();
        if (entryServer != null)
        {
            String entryServerAddr = null;
            // The entry address must split into exactly two parts on ':', for example "host:9000"
            // gives host and port 9000; anything else logs an error and returns false without
            // scheduling a retry.
            final String[] serverAddr = entryServer.split(":");
            if (serverAddr.length != 2)
            {
                logger.error("EntryServer address error : {}", entryServer);
                return false;
            }

            final EntryClient entryClient = new EntryClient();
            try
            {
                // The entry server is asked with the user name and must answer "host:port"; the
                // answer overwrites the constructor's address and port for this and every later
                // connect.
                entryServerAddr = entryClient.getEntryServerAddr(serverAddr[0],Integer.parseInt(serverAddr[1]),
                        this._commUser.getName());
                logger.info("EntryClient has got EntryServerAddr : {}",entryServerAddr);
                String[] entryServerAddrs = entryServerAddr.split(":");
                this._commServer.setAddress(entryServerAddrs[0]);
                this._commServer.setPort(Integer.parseInt(entryServerAddrs[1]));
            } catch (EntryServerException e)
            {
                // Each failure path schedules startReconnect 3 seconds later on its own thread and
                // then rethrows, so the caller sees the error while the retry still happens.
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(3000L); // 三秒后重连
                        } catch (InterruptedException e)
                        {
                            logger.error(e.getMessage(), e);
                        }
                        startReconnect();
                    }
                }.start();
                throw new EntryServerException("EntryServer return realServer address error!", e);
            } catch (EntryServerConnectionException e)
            {
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(3000L); // 三秒后重连
                        } catch (InterruptedException e)
                        {
                            logger.error(e.getMessage(), e);
                        }
                        startReconnect();
                    }
                }.start();
                throw new EntryServerConnectionException("Connect to entryServer Failed.", e);
            } catch (Exception e)
            {
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(3000L); // 三秒后重连
                        } catch (InterruptedException e)
                        {
                            logger.error(e.getMessage(), e);
                        }
                        startReconnect();
                    }
                }.start();
                // Any other failure, such as an answer without ':' or with a non-numeric port, is
                // reported as EntryServerException.
                throw new EntryServerException("Connect to entryServer Exception.", e);
            } finally
            {
                // 释放掉entryClient对应的长连接线程池
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(10L);
                        } catch (InterruptedException e)
                        {
                            logger.error(e.getMessage(), e);
                        }
                        entryClient.dispose();
                    }
                }.start();
            }
        }
        // A fresh id per attempt lets Handler and ClientListener tell this client's callbacks from
        // those of the client just discarded.
        this._clientId = UUIDUtils.createId();
        wpcfpClient = new WPCFPClient(this._clientId, this.clientListener);
        if (_token != null)
        {
            this.wpcfpClient.setToken(_token);
        }
        // Extended information is passed even when null, unlike the token, which is set only when
        // present.
        this.wpcfpClient.setExtendedInformation(this._extendedInformation);
        this.wpcfpClient.init(this._commUser, this._commServer, null, new Handler(),
                this.taskExecutorForProcess, this._heartBeatIntervalSeconds);
        try
        {
            //同步等待登录结果，登录成功或断开时由监听器notifyAll()；在锁内连接，应答再快也不会错过通知
            synchronized (LOGIN_LOCK)
            {
                this.wpcfpClient.connect();
                long start = System.currentTimeMillis();
                try
                {
                    // onLogined wakes this wait only on status 0, and onDisconnected on any
                    // disconnect; any other login status leaves the wait to run its full 10
                    // seconds.
                    LOGIN_LOCK.wait(10000L);
                } catch (InterruptedException e)
                {
                    throw new WPCFPException(e.getMessage(), e);
                }
                // Only a wait that ran past 10 seconds counts as a timeout: it schedules
                // startReconnect 2 seconds later and fails. A wake-up from onDisconnected falls
                // through and returns false, and the reconnect is left to the listener's own path.
                if (System.currentTimeMillis() - start > 10000L)
                {
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e)
                            {
                                logger.error(e.getMessage(), e);
                            }
                            startReconnect();
                        }
                    }.start();
                    throw new WPCFPException("wpcfpClient login timeout!");
                }
            }
            // True only if onLogined reported status 0 before the wait ended.
            return isLogined();
        } catch (WPCFPException e)
        {
            throw new WpcfException(e);
        }
    }

    /**
     * Detaches the current WPCFPClient at once, so sendMessage sees null, and closes it on a
     * separate thread that waits for the close future; callers never block on the close. Does
     * nothing when there is no client.
     */
    private void destroyOldClient()
    {
        if (wpcfpClient != null)
        {
            // 在新线程中异步关闭旧连接
            final  WPCFPClient oldClient = wpcfpClient;
            wpcfpClient = null;
            new Thread()
            {
                public void run()
                {
                    CloseFuture closeFuture = oldClient.close();
                    if (closeFuture != null)
                    {
                        try
                        {
                            closeFuture.await();
                        } catch (InterruptedException e)
                        {
                            logger.error(e.getMessage(), e);
                        }
                    }
                    if (closeFuture != null && closeFuture.isClosed())
                    {
                        logger.info("session is closed!");
                    }
                }
            }.start();
        }
    }

    /**
     * Marking the network down closes the client and turns off the automatic reconnect; marking it
     * up turns it back on and starts a reconnect.
     */
    public void setSystemNetworkStatus(boolean systemNetworkStatus)
    {
        this.systemNetworkStatus = systemNetworkStatus;
        if (systemNetworkStatus)
        { // 网络恢复
            this.needReconnect = true;
            startReconnect();
        } else
        { // 网络断开
            close();
        }
    }

    /**
     * Leaves the help thread and the pool running. The help thread's later attempts pass through
     * onClientDisconnected, which now stops on needReconnect, unless a DisconnectedListener
     * receives them instead.
     */
    public void close()
    {
        setLogined(false);
        this.needReconnect = false;
        this.destroyOldClient();
        this.setKickedOutByServer(false);
    }

    /**
     * Like close, but it also stops the help thread and the process pool, so nothing will try to
     * reconnect.
     */
    public void destroy()
    {
    	if(helpThread != null){
    		helpThread.interrupt();
    		helpThread = null;
    	}
        setLogined(false);
        this.needReconnect = false;
        this.destroyOldClient();
        this.setKickedOutByServer(false);
        // ExecutorService.shutdown lets submitted tasks finish but rejects new ones, and this pool
        // is never recreated.
        this.taskExecutorForProcess.shutdown();
    }
    
    /**
     * Stops only the 20-second checks; the connection, the pool and the disconnect-driven
     * reconnects stay as they are.
     */
    public void stopHelpThread(){
    	if(helpThread != null){
    		helpThread.interrupt();
    		helpThread = null;
    		logger.info("helpThread has stopped!");
    	}
    }

    @Deprecated
    public void dispose()
    {
        this.close();
    }

    /**
     * A DisconnectedListener, when set, replaces the built-in retry entirely and then decides
     * whether and when to call connect; none of the flags are checked on that path.
     */
    private void startReconnect()
    {
        if (this._disconnectedListener != null)
        {
            this._disconnectedListener.onDisconnected();
        } else
        {
            this.onClientDisconnected();
        }
    }

    /**
     * Does nothing when kicked out, refused for a wrong password or when needReconnect is off;
     * otherwise it calls connect after 5 seconds on a new thread.
     */
    private void onClientDisconnected()
    {
        if (this.isKickedOutByServer() || realPasswordError)
        { // 如果被踢下线，则不需要重连
            return;
        }
        if (this.needReconnect)
        {
            new Thread()
            {
                public void run()
                {
                    logger.error("Disconnected by server,ready to relogin...");
                    try
                    {
                        Thread.sleep(5000); // 五秒后重连
                    } catch (InterruptedException e)
                    {
                    }
                    // Checked again after the delay, so a close or destroy during the 5 seconds
                    // cancels the attempt.
                    if (!needReconnect)
                    {
                        return;
                    }
                    try
                    {
                        // connect's own failures may schedule further retries, so here they are
                        // only logged.
                        connect();
                    } catch (WpcfException e)
                    {
                        logger.error(e.getMessage(), e);
                    } catch (EntryServerConnectionException e)
                    {
                        logger.error(e.getMessage(), e);
                    } catch (EntryServerException e)
                    {
                        logger.error(e.getMessage(), e);
                    }
                }
            }.start();
        }
    }

    public WriteFuture sendMessage(String sequence, int command, byte[] body, String toUserName)
    {
    	// Sends with the default app version 0.
    	return this.sendMessage(sequence, command, body, toUserName, (byte)0);
    }
    
    /**
     * Returns null when no client exists, that is before the first connect or after close;
     * otherwise returns the underlying write future, waiting neither for the write nor for a
     * login. The sequence is a hex string turned into bytes by Tools.hexString2bytes.
     */
    public WriteFuture sendMessage(String sequence, int command, byte[] body, String toUserName, byte appVersion)
    {
        if (wpcfpClient == null) return null;
        CommonMessage msg = new CommonMessage();
        msg.setSequence(Tools.hexString2bytes(sequence));
        msg.setCommand(command);
        msg.setBody(body);
        msg.setToUserName(toUserName);
        msg.setWpcfVersion(20);//新协议，设置WPCF版本号
        msg.setAppVersion(appVersion);
        return wpcfpClient.sendMessage(msg);
    }

    /**
     * Forwards the message and kick-out callbacks that carry the current client id to the
     * application's WpcfClientHandler.
     */
    private class Handler implements WPCFPClientHandler
    {
        public void receivedMessage(String clientId, IoSession session, String sequence, String userName,
                int command, byte[] body, byte appVersion)
        {
            if (clientId.equals(_clientId))
            {
                _handler.receivedMessage(session, sequence, userName, command, body, appVersion);
            } else
            {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }

        public void messageResponsed(String clientId, String sequence, String userName, int command, byte[] body, byte appVersion)
        {
            if (clientId.equals(_clientId))
            {
                _handler.messageResponsed(sequence, userName, command, body, appVersion);
            } else
            {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }

        public void kickedOutByServer(String clientId, int reason)
        {
            if (clientId.equals(_clientId))
            {
                logger.error("Kicked out by server,reason:{}", reason);
                // Only reason 1 sets the kicked-out flag, which stops the built-in reconnects, and
                // tells the handler 100 ms later on a new thread; other reasons are only logged.
                if (1 == reason)
                {
                    setKickedOutByServer(true);
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(100);
                            } catch (InterruptedException e)
                            {
                                logger.error(e.getMessage(), e);
                            }
                            _handler.kickedOutByServer();
                        }
                    }.start();
                }
            } else
            {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }
    }

    /**
     * Turns login and disconnect events into the flags above and wakes the thread waiting in
     * connect.
     */
    private class ClientListener implements WPCFPClientListener
    {
        public void onLogined(String clientId, int loginStatus)
        {
            // The status is stored before the id check, so a reply for another client id still
            // changes getLoginStatus.
            setLoginStatus(loginStatus);
        	if (clientId.equals(_clientId))
            {
                // Status 8 is handled like a kick-out and reported to the handler 100 ms later;
                // any other status clears the kicked-out flag, so a successful relogin lifts it.
                if (8 == loginStatus)
                {
                    setKickedOutByServer(true);
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(100);
                            } catch (InterruptedException e)
                            {
                                logger.error(e.getMessage(), e);
                            }
                            _handler.kickedOutByServer();
                        }
                    }.start();
                }else{
                    setKickedOutByServer(false);
                }
                // Worked cases: status 0 logs in and wakes connect; status 1 sets
                // realPasswordError and leaves connect waiting for its timeout; status 8 marks the
                // kick-out, also without waking connect.
                final boolean success = (0 == loginStatus);
                if(1 == loginStatus){
                    realPasswordError = true;
                }else{
                    realPasswordError = false;
                }
                setLogined(success);
                if (success)
                {
                    synchronized (LOGIN_LOCK)
                    {
                        LOGIN_LOCK.notifyAll();//在connect()里wait
                    }
                }
            } else
            {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }

        public void onDisconnected(String clientId)
        {
            if (clientId.equals(_clientId))
            {
                // Waking connect here lets it return false well before the 10-second timeout; the
                // disconnect then follows the same listener-or-built-in path as startReconnect.
                setLogined(false);
                synchronized (LOGIN_LOCK)
                {
                    LOGIN_LOCK.notifyAll();
                }
                if (_disconnectedListener != null)
                {
                    _disconnectedListener.onDisconnected();
                } else
                {
                    onClientDisconnected();
                }
            } else
            {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }
    }

    public boolean isLogined()
    {
        return logined;
    }

    public void setLogined(boolean logined)
    {
        this.logined = logined;
    }

    public void setKickedOutByServer(boolean kickedOutByServer)
    {
        this.kickedOutByServer = kickedOutByServer;
    }

    public boolean isKickedOutByServer()
    {
        return kickedOutByServer;
    }
    
    public static void main(String[] args) {
		System.out.println(System.getProperty("java.home"));
	}
    
    /**
     * Runs helpThreadProcess every 20 seconds. An interrupt during the sleep ends the loop at
     * once, and one during processing ends it after that round; any Throwable from a round is
     * logged and the thread keeps going.
     */
    class HelpThread extends Thread {
		public void run() {
			do {
				try {
					// 重连间隔时间20秒
					Thread.sleep(20 * 1000);
				} catch (InterruptedException e) {
					logger.info("helpThread interrupted!");
					break;
				}
				try {
					if(logger.isDebugEnabled()){
						logger.debug("Start reconnect...");
					}
					helpThreadProcess();
				} catch (Throwable e) {
					logger.info("helpThread interrupted!");
				}
			} while (!Thread.currentThread().isInterrupted());
			logger.warn("helpThread is stoped!");
		}
    }
    
    /**
     * Starts a reconnect only when the network is up, the client is not logged in, and neither a
     * password error nor a kick-out is recorded; the remaining checks happen along
     * startReconnect's path.
     */
    private void helpThreadProcess() {
		if (!systemNetworkStatus)
			return;
		if (isLogined())
			return;
		if (realPasswordError) {
			if (logger.isInfoEnabled()) {
				logger.info("realPasswordError:[{}],reconnect not start.", realPasswordError);
			}
			return;
		}
		if (isKickedOutByServer()) {
			if (logger.isInfoEnabled()) {
				logger.info("isKickedOutByServer:[{}],reconnect not start.", isKickedOutByServer());
			}
			return;
		}
		if (logger.isInfoEnabled()) {
			logger.info("logined[{}],start reconnecting...", isLogined());
		}
		startReconnect();
	}
}
