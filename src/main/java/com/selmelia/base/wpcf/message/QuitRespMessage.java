/*
 * Acknowledges a quit with no body of its own; its command is quit's code 2 with the top bit set,
 * and decoding reads nothing.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

public class QuitRespMessage extends AbstractMessage {

	private static final long serialVersionUID = 5572233369992469792L;

	public String toString() {
		return "QuitResp\t" + Tools.toHexString(getSequence());
	}
	
	@Override
	protected void decodeBody(byte[] msg) {

	}

	@Override
	protected byte[] retBody() {
		return null;
	}

	@Override
	protected int retCommand() {
		return -2147483646;
	}

}
