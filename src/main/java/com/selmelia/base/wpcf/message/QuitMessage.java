/*
 * Carries a quit reason under command 2 as a one-byte body.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

public class QuitMessage extends AbstractMessage {

	private static final long serialVersionUID = -2238990586307160182L;

	private int reason;

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}

	public String toString() {
		return "Quit\t" + Tools.toHexString(getSequence()) + "\t" + reason;
	}

	@Override
	protected byte[] retBody() {
		// Only the low 8 bits are sent and decoding sign-extends, so a reason of 200 comes back as
		// -56.
		return new byte[] { (byte) reason };
	}

	@Override
	protected void decodeBody(byte[] b) {
		reason = b[0];
	}

	@Override
	protected int retCommand() {
		return 2;
	}

}
