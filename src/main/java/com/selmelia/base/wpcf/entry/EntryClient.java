/*
 * Asks an entry server, over one MINA TCP connection, for the address a user should be sent to.
 * getEntryServerAddr builds the user and server and calls init, which connects and then sends a
 * find-entry request and blocks on RESULT_LOCK. It wakes when the session handler calls
 * onGotEntryServerAddr, or after ten seconds. The handler passes null on idle or error, so the
 * caller treats a null address as failure. close and dispose tear the connection and connector
 * down afterwards.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.FindEntryMessage;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryClient {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private NioSocketConnector connector;
    private volatile IoSession session;
    
    /** 服务器IP地址 */
    private volatile String serverAddr;
    /** 是否已连接服务器 */
    private volatile boolean connected = false;
    /**
     * Monitor shared by the thread waiting in doFindEntry and the I/O thread that delivers the
     * reply.
     */
    private final Object RESULT_LOCK = new Object();
    
    public EntryClient(){
    }
    
    /**
     * 初始化Mina
     */
    public void init(CommUser user, CommServer server ) throws EntryServerConnectionException, EntryServerException {
        // Two I/O processors and a ten-second connect timeout; the codec filter and handler are
        // set before connecting so the new session gets them.
        this.connector = new NioSocketConnector(2);
        this.connector.setConnectTimeoutMillis(10000);

        this.connector.getSessionConfig().setTcpNoDelay(true);

        this.connector.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));
      
        this.connector.setHandler(new EntryClientSessionHandler(this));

        logger.info("Start connect to [" + server.getAddress() + ":" + server.getPort() + "] ...");

        ConnectFuture future = null;
        try {
            future = this.connector.connect(new InetSocketAddress(server.getAddress(), server.getPort()));
            future.await();
            // getSession rethrows a failed connect as RuntimeIoException, which is rethrown as
            // EntryServerConnectionException.
            this.session = future.getSession();
            this.connected = true;
        } catch (RuntimeIoException e) { //连接异常
            throw new EntryServerConnectionException(e.getMessage(),e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the check below sees it and returns without logging
            // in; connected stays false because it is only set once a session is obtained.
            Thread.currentThread().interrupt();
            if (future != null) {
                future.cancel();
            }
        }

        // 线程中断说明未连接成功
        if (Thread.currentThread().isInterrupted()) {
            this.connected = false;
            return;
        }

        if (this.connected) {
            logger.info("Finish connect to [" + server.getAddress() + ":" + server.getPort() + "]");
            logger.info("Start login ...");
            doFindEntry(user);
        }

    }
    /**
     * 发现入口
     */
    private void doFindEntry(CommUser user )throws EntryServerException {

        FindEntryMessage msg = new FindEntryMessage();
        msg.setUserName(user.getName());
        // Fourteen digits, year down to second, in the local time zone.
        msg.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        msg.setUserSigh(msg.generateUserSign());
        msg.setSequence(UUIDGenerator.generateBytes());

        // Written under the lock, so a quick reply's notifyAll waits until this thread waits.
        synchronized (this.RESULT_LOCK) {
            this.session.write(msg);
            long now = System.currentTimeMillis();
            try {
                this.RESULT_LOCK.wait(10000);
            } catch (InterruptedException e) {
                throw new EntryServerException(e.getMessage(),e); // 线程被中断
            }
            // A notification wakes the wait early, so only a full ten-second wait counts as a
            // timeout; a wake carrying null passes this check and leaves serverAddr null.
            if (System.currentTimeMillis() - now >= 10000) { // 超时(即获取服务端返回消息超时,自定义时间为10秒)
                throw new EntryServerException("entryClient get realServer address timeout.");
            }
        }// 至此，兼容该client返回的是入口服务器地址
    }
    
    /**
     * 第一次登录获取服务器地址（入口服务器接收到即时通通的登录请求后处理）
     * 
     * @param serverAddr
     */
    public void onGotEntryServerAddr(String serverAddr) {
        // Written before the notify so the woken thread reads the new value; null arrives here on
        // idle or error.
        this.serverAddr = serverAddr;
        synchronized (this.RESULT_LOCK) {
            this.RESULT_LOCK.notifyAll();
        }
    }
    
	public String getEntryServerAddr(String entryServerAddress, int entryServerPort, String userName)
			throws EntryServerConnectionException, EntryServerException {
		CommUser user = new CommUser();
		user.setName(userName);
		
		CommServer server = new CommServer();
		server.setAddress(entryServerAddress);
		server.setPort(entryServerPort);
		
		init(user, server);
		
		// Null here covers a failed or idle session and an interrupted connect, where init returns
		// without an exception.
		if (this.serverAddr == null) {
			throw new EntryServerException("this.serverAddr is null!");
        }
        return this.serverAddr;
    }

    /** 关闭Session连接 */
	public CloseFuture close() {
		this.connected = false;
		if (this.session != null) {
			logger.debug("close EntryClient");
            return this.session.close(true);
        }
        return null;
    }
	
    /**
     * Waits for the close to finish before disposing the connector; the connector is only created
     * in init, so init must have run first.
     */
    public void dispose() {
        CloseFuture closeFuture = close();
        if (closeFuture != null) {
        	closeFuture.awaitUninterruptibly();
        }
        this.connector.dispose();
    }

}
