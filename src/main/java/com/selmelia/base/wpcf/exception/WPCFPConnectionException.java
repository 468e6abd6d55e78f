/*
 * Checked exception offering the four usual constructors: empty, message, message with cause, and
 * cause alone, each passing straight to Exception.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCF主要异常
 *
 */
public class WPCFPConnectionException extends Exception {

    private static final long serialVersionUID = -1212138267801346325L;

    public WPCFPConnectionException() {

    }

    public WPCFPConnectionException(String msg) {

        super(msg);
    }

    public WPCFPConnectionException(String msg, Throwable cause) {

        super(msg, cause);
    }

    public WPCFPConnectionException(Throwable cause) {

        super(cause);
    }

}
