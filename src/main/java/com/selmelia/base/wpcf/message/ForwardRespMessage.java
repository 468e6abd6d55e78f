/*
 * Reply to a forward: the body is a single status byte, written from status and read back from
 * body[0].
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 消息转发与被转发后的响应消息
 * */
public class ForwardRespMessage extends AbstractMessage {
    private static final long serialVersionUID = -6454890626159901424L;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ForwardResp" + "\t" + Tools.toHexString(getSequence()) + "\t" + status;
    }

    @Override
    protected byte[] retBody() {
        return new byte[] { (byte) status };
    }

    @Override
    protected void decodeBody(byte[] body) {
        // An empty body throws here, and the byte is sign-extended, so a sent status of 255 reads
        // back as -1.
        this.status = body[0];
    }

    @Override
    protected int retCommand() {
        return 0x80000005;
    }

}
