/*
 * Checked exception that EntryClient.init throws when the TCP connect to the entry server fails,
 * wrapping MINA's RuntimeIoException together with its message; all four usual constructors are
 * offered.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCF客户端访问入口服务器主要异常
 *
 */
public class EntryServerConnectionException extends Exception {

    private static final long serialVersionUID = -2333798922478554479L;

    public EntryServerConnectionException() {

    }

    public EntryServerConnectionException(String msg) {

        super(msg);
    }

    public EntryServerConnectionException(String msg, Throwable cause) {

        super(msg, cause);
    }

    public EntryServerConnectionException(Throwable cause) {

        super(cause);
    }

}
