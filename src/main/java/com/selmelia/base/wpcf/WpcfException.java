/*
 * Checked exception thrown by WpcfClient.connect, wrapping a login failure or timeout from the
 * underlying WPCFPClient.
 */
package com.selmelia.base.wpcf;

public class WpcfException extends Exception
{

    private static final long serialVersionUID = -1212138267801346325L;

    public WpcfException()
    {
    }

    public WpcfException(String message)
    {
        super(message);
    }

    public WpcfException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public WpcfException(Throwable cause)
    {
        super(cause);
    }

}
