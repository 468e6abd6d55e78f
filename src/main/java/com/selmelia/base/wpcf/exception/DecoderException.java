/*
 * Checked exception carrying either a message or a wrapped cause, with no constructor taking both.
 */
package com.selmelia.base.wpcf.exception;

/**
 * WPCF主要异常
 *
 */
public class DecoderException extends Exception {

    private static final long serialVersionUID = -5373294607669990970L;

    public DecoderException(String msg) {

        super(msg);
    }

    public DecoderException(Throwable cause) {

        super(cause);
    }

}
