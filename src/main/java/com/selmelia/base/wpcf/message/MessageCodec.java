/*
 * Looks up a wire command code in a table of prototype messages and decodes a body into a fresh
 * instance of the matching class. Each response code is its request code with the top bit set,
 * e.g. 3 | 0x80000000 = -2147483645.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.exception.DecoderException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCodec {

	public static final Map<Integer, AbstractMessage> messageInstancesMap = new HashMap<Integer, AbstractMessage>();

	private static final Logger logger = LoggerFactory.getLogger(MessageCodec.class);

	static {
		messageInstancesMap.put(3, new ActiveMessage());
		messageInstancesMap.put(-2147483645, new ActiveRespMessage());
		messageInstancesMap.put(16, new FindEntryMessage());
		messageInstancesMap.put(-2147483632, new FindEntryRespMessage());
		messageInstancesMap.put(5, new ForwardMessage());
		messageInstancesMap.put(-2147483643, new ForwardRespMessage());
		messageInstancesMap.put(1, new LoginMessage());
		messageInstancesMap.put(-2147483647, new LoginRespMessage());
		messageInstancesMap.put(2, new QuitMessage());
		messageInstancesMap.put(-2147483646, new QuitRespMessage());
		messageInstancesMap.put(6, new RemoveDistMapKeyMessage());
		messageInstancesMap.put(-2147483642, new RemoveDistMapKeyRespMessage());
	}

	public static AbstractMessage decode(int command, byte[] bytes) throws DecoderException {
		try {
			AbstractMessage msg = messageInstancesMap.get(command);
			if (msg != null) {
				// A new instance per call keeps decoded fields out of the shared prototype; each
				// message class needs an accessible no-arg constructor.
				AbstractMessage rs = (AbstractMessage) msg.getClass().newInstance();
				rs.decode(bytes);
				return rs;
			}
		} catch (DecoderException e) {
			throw new DecoderException(e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Reached for an unknown command, or after any failure other than DecoderException, which
		// is logged.
		return null;
	}
}
