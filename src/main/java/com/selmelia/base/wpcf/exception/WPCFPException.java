/*
 * Checked exception with four constructors, empty, message, message with cause, and cause alone,
 * each handing its arguments unchanged to Exception.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCF主要异常
 *
 */
public class WPCFPException extends Exception {

    private static final long serialVersionUID = -1212138267801346325L;

    public WPCFPException() {

    }

    public WPCFPException(String msg) {

        super(msg);
    }

    public WPCFPException(String msg, Throwable cause) {

        super(msg, cause);
    }

    public WPCFPException(Throwable cause) {

        super(cause);
    }

}
