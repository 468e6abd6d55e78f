/*
 * Login reply whose whole body is one status byte: retBody writes the low byte of status and
 * decodeBody reads body[0] sign-extended, so 200 becomes -56.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 登陆响应Message
 * */
public class LoginRespMessage extends AbstractMessage {
    private static final long serialVersionUID = 4989980372162823925L;

    /**
     * 该字段标识本次登陆的情况
     * */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "LoginResp" + "\t" + Tools.toHexString(getSequence()) + "\t" + status;
    }

    @Override
    protected byte[] retBody() {
        return new byte[] { (byte) status };
    }

    @Override
    protected void decodeBody(byte[] body) {
        // An empty body throws ArrayIndexOutOfBoundsException here, since at least one byte is
        // required.
        this.status = body[0];
    }

    @Override
    protected int retCommand() {
        return 0x80000001;
    }

}
