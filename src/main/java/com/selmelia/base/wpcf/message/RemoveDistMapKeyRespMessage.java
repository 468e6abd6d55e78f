/*
 * Answers a map-key removal with a one-byte status, under command 6 with the top bit set.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

public class RemoveDistMapKeyRespMessage extends AbstractMessage {

	private static final long serialVersionUID = 8032231179219809905L;

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String toString() {
		return "RemoveDistMapKeyResp\t" + Tools.toHexString(getSequence()) + "\t" + status;
	}

	@Override
	protected byte[] retBody() {
		// Only the low byte travels and decoding sign-extends, so a status of 255 reads back as
		// -1.
		return new byte[] { (byte) status };
	}

	@Override
	protected void decodeBody(byte[] body) {
		status = body[0];
	}

	@Override
	protected int retCommand() {
		return -2147483642;
	}

}
