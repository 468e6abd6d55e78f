/*
 * Wraps one WPCFPClient connection to a single server in the distributed setup. connect builds a
 * fresh underlying client each time, listener callbacks keep the login flag current, and the send
 * methods push messages over that connection. On disconnect the client removes itself from the
 * dispatcher and closes the old connection on a background thread, leaving the wrapped client null
 * until connect runs again. DistributedClientPool creates and connects these instances and uses
 * isLogined to judge whether one is still usable.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.core.WPCFPClientHandler;
import com.selmelia.base.wpcf.core.WPCFPClientListener;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.ForwardMessage;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.Executors;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedClient {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Written by listener callbacks and read by pool validation, hence volatile. It becomes true
     * only after a login reply with code 0.
     */
    private volatile boolean logined = false;

    private CommServer commServer;
    private final DistributedDispatcher dispatcher;

    private CommUser commUser;
    /**
     * Replaced on every connect and set to null on disconnect. It is volatile so that a reset made
     * on the callback thread is seen by the sending threads.
     */
    private volatile WPCFPClient wpcfpClient;

    private WPCFPClientHandler _handler;
    private byte[] _extendedInformation;

    private static final int heartBeatIntervalSeconds = 30;
    private static final int processThreadCount = 10;

    public DistributedClient(CommServer commServer, CommUser commUser, DistributedDispatcher dispatcher) {
        this.commServer = commServer;
        this.dispatcher = dispatcher;
        this.commUser = commUser;

        _handler = new Handler();
    }

    public boolean isConnecting() {
        // Requires a completed connect with no disconnect since, because otherwise the wrapped
        // client is null.
        return wpcfpClient.isConnecting();
    }
    
    private void init(){
        // Each connection gets a newly created id as its client name.
        String name = UUIDUtils.createId();
        WPCFPClientListener listener = new WPCFPClientListener() {
            @Override
            public void onLogined(String serverName, int code) {
                boolean logined = (code == 0);
                onClientLogined(logined);
            }

            @Override
            public void onDisconnected(String serverName) {
                onClientDisconnected();
            }
        };
        wpcfpClient = new WPCFPClient(name, listener);
        wpcfpClient.setExtendedInformation(_extendedInformation);

        // Every init builds a new fixed pool of ten threads for message processing and uses a 30
        // second heartbeat.
        wpcfpClient.init(commUser, commServer, null, _handler, Executors.newFixedThreadPool(processThreadCount),
                heartBeatIntervalSeconds);
    }

    public String getServerName() {
        return commServer.getName();
    }

    public void connect() throws WpcfException {
    	// init runs before each connect, so a connect after a disconnect replaces the nulled
    	// client. A WPCFPException is rethrown wrapped in WpcfException.
    	init();
        try {
            wpcfpClient.connect();
        } catch (WPCFPException e) {
            throw new WpcfException(e);
        }
    }

    public void close() {
        // Clears the flag first, so pool validation rejects this client while the close is still
        // in progress.
        logined = false;

        wpcfpClient.close();
    }

    private void onClientLogined(boolean logined) {
        this.logined = logined;
        logger.info("DistributedClient[{}] login ,status[{}]", commServer.getName(), logined);
    }

    private void onClientDisconnected() {
        logined = false;
        // Drops this server name from the dispatcher before the connection is torn down.
        dispatcher.removeClient(commServer.getName());
        if (wpcfpClient != null) {
            wpcfpClient.isKickedOutByServer();
            destroyOldClient();
        }

        logger.error("DistributedClient[{}] disconnected by server!", commServer.getName());
    }

    private void destroyOldClient() {
        if (wpcfpClient != null) {
            // Swaps the field to null before closing. The wait for the close runs on a separate
            // thread, so the disconnect callback does not block on it.
            final WPCFPClient oldClient = wpcfpClient;
            wpcfpClient = null;

            new Thread() {
                public void run() {
                    CloseFuture closeFuture = oldClient.close();
                    if (closeFuture != null) {
                        try {
                            closeFuture.await();
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }

                    if (closeFuture != null) {
                        if (closeFuture.isClosed()) {
                            logger.info("session is closed!");
                        }
                    }
                }
            }.start();
        }
    }

    public WriteFuture sendMessage(String sequence, int command, byte[] body) {
        CommonMessage message = new CommonMessage();
        // The sequence arrives as a hex string and is turned into bytes. This overload is the only
        // one that goes through WPCFPClient.sendMessage; the other two write straight to the
        // session.
        message.setSequence(Tools.hexString2bytes(sequence));
        message.setCommand(command);
        message.setBody(body);
        message.setWpcfVersion((byte) 0x14);

        return wpcfpClient.sendMessage(message);
    }

    public WriteFuture sendMessage(AbstractMessage message) {
    	if(logger.isDebugEnabled()){
    		logger.debug(message.toString());
    	}
        message.setWpcfVersion((byte) 0x14);

        // Overwrites the message's version byte with the value every send here uses, then writes
        // directly to the underlying session.
        return wpcfpClient.getSession().write(message);
    }

    public WriteFuture sendForwardMessage(String fromUserName, CommonMessage message) {
        ForwardMessage forwardMessage = new ForwardMessage();
        // Copies the sequence, command, body and recipient from the original, so the forward keeps
        // the original message's identity.
        forwardMessage.setSequence(message.getSequence());
        forwardMessage.setOriginalCommand(message.getCommand());
        forwardMessage.setOriginalBody(message.getBody());
        forwardMessage.setToUserName(message.getToUserName());
        // A null sender falls back to this client's own user name, so the forward always names a
        // sender.
        if (fromUserName == null) {
            forwardMessage.setFromUserName(commUser.getName());
        } else {
            forwardMessage.setFromUserName(fromUserName);
        }

        forwardMessage.setWpcfVersion((byte) 0x14);
        forwardMessage.setAppVersion(message.getAppVersion());

        if (logger.isDebugEnabled()) {
            logger.debug("sendForwardMessage, sequence[{}]", Tools.toHexString(forwardMessage.getSequence()));
        }

        return wpcfpClient.getSession().write(forwardMessage);
    }

    public boolean isLogined() {
        return logined;
    }

    /**
     * Callbacks for traffic on the distributed connection. Incoming bodies are only logged as hex
     * at debug level and kick-outs are only logged; disconnect handling stays in the listener
     * built in init.
     */
    private class Handler implements WPCFPClientHandler {

        public Handler() {
        }

        @Override
        public void receivedMessage(String sequence, IoSession session, String fromUserName, String toUserName,
                int command, byte[] body, byte appVersion) {
            logger.debug(Tools.toDisplayHexString(body));
        }

        @Override
        public void messageResponsed(String sequence, String userName, String serverName, int command, byte[] body,
                byte appVersion) {
            // 服务端响应，如果使用请补充代码
        }

        @Override
        public void kickedOutByServer(String serverName, int code) {
            logger.warn("DistributedClient[{}] kicked out by server!", commServer.getName());
        }

    }

}
