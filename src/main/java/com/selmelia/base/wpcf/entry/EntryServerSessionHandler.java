/*
 * Handles sessions for an entry service. Each FindEntryMessage is answered with a
 * FindEntryRespMessage that echoes the request's sequence, so the client can pair each reply with
 * its request. The dispatcher is asked for an address only when the signature recomputed by
 * generateUserSign equals the one received through getUserSigh. Messages of any other type are
 * ignored.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.message.FindEntryMessage;
import com.selmelia.base.wpcf.message.FindEntryRespMessage;

import java.util.Arrays;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 入口服务器：签名正确时以用户数最少的在线服务器地址("ip:port")应答FindEntryMessage
 */
public class EntryServerSessionHandler extends IoHandlerAdapter {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final DistributedDispatcher dispatcher;

	public EntryServerSessionHandler(DistributedDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		if (message instanceof FindEntryMessage) {
			FindEntryMessage fm = (FindEntryMessage) message;
			FindEntryRespMessage resp = new FindEntryRespMessage();
			resp.setSequence(fm.getSequence());
			if (Arrays.equals(fm.generateUserSign(), fm.getUserSigh())) {
				resp.setAddress(dispatcher.findRealServerAddr());
			}
			// Status 1 covers both a bad signature and a null address from the dispatcher, so the
			// client cannot tell these two cases apart.
			resp.setStatus(resp.getAddress() == null ? 1 : 0);
			session.write(resp);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		logger.warn(cause.getMessage());
		// Any exception closes the session at once, because close(true) does not wait for pending
		// writes. A single bad frame therefore ends the connection.
		session.close(true);
	}
}
