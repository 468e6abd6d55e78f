/*
 * Receives the MINA events of an EntryClient's session and turns them into one callback: the
 * address from a find-entry reply, or null when the session goes idle or fails, after which it
 * closes the session at once. Other message types are ignored.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.message.FindEntryRespMessage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryClientSessionHandler extends IoHandlerAdapter {

	/**
	 * Holds the last address received; here it is used only for the debug log.
	 */
	private volatile String entryServerAddr; 

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final EntryClient client;
	
	public EntryClientSessionHandler(EntryClient client){
		this.client = client;
	}

	/**
	 * 新的连接创建时设置SoLinger
	 */
    @Override
    public void sessionCreated(IoSession session) throws Exception {

        ((SocketSessionConfig) session.getConfig()).setSoLinger(0);

        super.sessionCreated(session);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {

        // After 20 seconds with nothing read, MINA calls sessionIdle, which ends the lookup with
        // null.
        session.getConfig().setIdleTime(IdleStatus.READER_IDLE, 20); 
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {

        this.logger.info("Disconnecting the idle.");

        // Passes null so any thread still waiting wakes with no address, then closes without
        // waiting for pending writes.
        this.client.onGotEntryServerAddr(null);
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {

        super.sessionClosed(session);
    }

    /**
     * 会话异常时记录日志，通知客户端未获取到地址并关闭会话
     **/
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

        this.logger.warn(cause.getMessage());
        this.client.onGotEntryServerAddr(null);
        session.close(true);
    }

    /**
     * 从入口服务器返回的消息中取出服务器地址并通知客户端
     **/
    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {

        // Only the find-entry reply is handled; a null address inside it is passed on like a
        // failure.
        if (message instanceof FindEntryRespMessage) {
        	entryServerAddr = ((FindEntryRespMessage) message).getAddress();
            if(this.logger.isDebugEnabled()){
            	logger.debug("entryServerAddr:{}", entryServerAddr);
            }
            this.client.onGotEntryServerAddr(entryServerAddr);
        }

    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {

        super.messageSent(session, message);
    }
}
