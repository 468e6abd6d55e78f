/*
 * Checked exception carrying either a message or a wrapped cause, with no constructor taking both.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCF主要异常
 *
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 6067045681467831895L;

    public EncoderException(String msg) {

        super(msg);
    }

    public EncoderException(Throwable cause) {

        super(cause);
    }

}
