/*
 * Checked exception that EntryClient throws for an interrupted wait, a reply timeout or a missing
 * address, built from a message, a cause or both.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCF客户端访问入口服务器主要异常
 *
 */
public class EntryServerException extends Exception {

    private static final long serialVersionUID = -14644623874608387L;

    public EntryServerException() {

    }

    public EntryServerException(String msg) {

        super(msg);
    }

    public EntryServerException(String msg, Throwable cause) {

        super(msg, cause);
    }

    public EntryServerException(Throwable cause) {

        super(cause);
    }

}
