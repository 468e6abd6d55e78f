/*
 * MINA IoHandler for one WPCFPClient connection, routing decoded server messages. CommonMessages
 * run on the given executor, so handler code does not block the I/O thread. A negative command
 * becomes a response callback and any other command becomes a received-message callback.
 * LoginRespMessage statuses go to client.onLogined; status 8 marks the client as kicked out and
 * status 9 sets manualClose first. QuitMessage is passed to the handler and answered with a
 * QuitRespMessage. When the session closes, client.onDisconnected runs from the close future's
 * listener.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.concurrent.ExecutorService;

import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WPCFPClient的消息 handler
 * 
 */
public class WPCFPClientSessionHandler extends IoHandlerAdapter {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Logs every message sent and received, at debug level, to the logger named "loggerDetail".
     */
    private Logger loggerDetail = null;

    /**
     * Tracks the status of the last login reply on this handler. It is separate from the client's
     * own logined flag.
     */
    private boolean logined = false;

    private final String serverName;
    private final WPCFPClient client;
    /**
     * Volatile because executor threads read it inside CommonProcessTask.
     */
    private volatile WPCFPClientHandler handler;
    private final ExecutorService taskExecutorForProcess;
    private final String clientId;

    public WPCFPClientSessionHandler(WPCFPClient client, String serverName,
            WPCFPClientHandler handler, ExecutorService taskExecutor, String clientId) {
        loggerDetail = LoggerFactory.getLogger("loggerDetail");

        this.serverName = serverName;
        this.client = client;
        this.handler = handler;
        this.taskExecutorForProcess = taskExecutor;
        this.clientId = clientId;
    }

    public boolean isLogined() {
        return logined;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);

        SocketSessionConfig sessionConfig = (SocketSessionConfig) session.getConfig();
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);

        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }
        if (message instanceof QuitRespMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("QuitRespMessage sent");
            }
        }
    }

    public void messageReceived(IoSession session, Object message) {
        if (loggerDetail.isDebugEnabled()) {
            loggerDetail.debug(message.toString());
        }

        if (message instanceof ActiveRespMessage) {
            ActiveRespMessage rm = (ActiveRespMessage) message;
        }
        else if (message instanceof CommonMessage) {
            CommonMessage rm = (CommonMessage) message;

            // Each message becomes its own task. With a pool of several threads, messages can be
            // processed out of arrival order.
            taskExecutorForProcess.submit(new CommonProcessTask(session, rm));
        }
        else if (message instanceof LoginRespMessage) {
            LoginRespMessage rm = (LoginRespMessage) message;
            int status = rm.getStatus();

            // Status 0 is the only success. Status 8 and status 9 get extra handling before the
            // common onLogined call.
            if (status == 0) {
                logined = true;

                client.onLogined(status);
            }
            // 被服务器踢出
            else if (8 == status) {
                logger.error("[" + serverName + "]Kicked out by server");

                client.kickedOutByServer();

                logined = false;

                client.onLogined(status);
            }
            // 同一设备重复登录
            else if (9 == status) {
                // With manualClose set, the disconnect that follows does not call the listener's
                // onDisconnected, which stops repeated re-login.
                client.setManualClose(true);// 标志手动关闭连接，防止多次重新登录
                logger.error("[" + serverName + " Kicked out by server,reason:same deviceId,muted process.");

                logined = false;

                client.onLogined(status);
            }
            else {
                logined = false;

                client.onLogined(status);
            }
        }
        else if (message instanceof QuitMessage) {
            QuitMessage disconnectMessage = (QuitMessage) message;
            int reason = disconnectMessage.getReason();
            // Reason 1 also marks the client as kicked out. Reason 2 and any other value are only
            // passed on to the handler.
            if (1 == reason) {
                logger.error("Kicked out by server,reason:{}", reason);
                
                client.kickedOutByServer();
            }
            else if (2 == reason) {
                logger.error("Kicked out by server,reason:{}", reason);
            }
            
            handler.kickedOutByServer(clientId, reason);//通知客户端
            
            logger.info("Received quitMessage.");
            
            QuitRespMessage quitRespMessage = new QuitRespMessage();
            quitRespMessage.setSequence(disconnectMessage.getSequence());
            // The reply reuses the quit message's sequence so the server can match it.
            session.write(quitRespMessage);
        }
    }

    /**
     * 当超过时间没有数据交换时触发
     */
    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        // close(false) lets queued writes flush before the session closes.
        logger.info("[" + serverName + "]Disconnecting the idle.");
        // disconnect an idle client
        session.close(false);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        logger.error("[" + serverName + "]ClientSessionHandler exceptionCaught:", cause);

        // close(true) drops pending writes and closes at once.
        session.close(true);
    }

    /**
     * 当session彻底断开后触发，与sessionCreated对称
     */
    @Override
    public void sessionClosed(IoSession session) throws Exception {

        logger.debug("sessionClosed");
        // The listener runs once the close future completes. If it has already completed, MINA
        // calls the listener right away, so client.onDisconnected still runs.
        session.getCloseFuture().addListener(new IoFutureListener<IoFuture>() {
            @Override
            public void operationComplete(IoFuture future) {
                client.onDisconnected();
            }
        });

        super.sessionClosed(session);
    }

    /**
     * 普通消息处理任务，在线程池中执行
     */
    class CommonProcessTask implements Runnable {

        private final IoSession session;
        private final CommonMessage rm;

        public CommonProcessTask(IoSession session, CommonMessage rm) {
            this.session = session;
            this.rm = rm;
        }

        /**
         * The message's sequence bytes are turned into a hex string to form the messageId passed
         * to the handler.
         */
        public void run() {
            try {
                if (handler != null) {
                    if (rm.getCommand() < 0) {
                        handler.messageResponsed(clientId, serverName, Tools.toHexString(rm.getSequence()), rm.getCommand(),
                                rm.getBody(), rm.getAppVersion());
                    }
                    else {
                        handler.receivedMessage(clientId, session, serverName, Tools.toHexString(rm.getSequence()),
                                rm.getCommand(), rm.getBody(), rm.getAppVersion());
                    }
                }
            }
            catch (Throwable e) {// 防止处理异常影响后续消息的处理
                logger.error(e.getMessage(), e);
            }
        }
    }

}
