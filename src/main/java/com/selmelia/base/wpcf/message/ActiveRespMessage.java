/*
 * Reply to the keep-alive packet, also bodiless: nothing is decoded or written, and its command
 * 0x80000003 is the request's code with the top bit set.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 空包，保持长连接不断开
 * */
public class ActiveRespMessage extends AbstractMessage {
    private static final long serialVersionUID = -4612889076153076860L;

    @Override
    public String toString() {
        return "ActiveResp" + "\t" + Tools.toHexString(getSequence());
    }

    @Override
    protected void decodeBody(byte[] body) {
        // 空包

    }

    @Override
    protected byte[] retBody() {
        // 空包

        return null;
    }

    @Override
    protected int retCommand() {
        return 0x80000003;
    }

}
