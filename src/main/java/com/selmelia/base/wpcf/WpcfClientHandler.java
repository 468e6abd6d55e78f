/*
 * Callbacks that a WpcfClient delivers to the application: incoming messages with their session,
 * responses to sent messages, and a kick-out by the server.
 */
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

public interface WpcfClientHandler
{
    public void receivedMessage(IoSession session,String sequence, String fromUserName, int command,
            byte[] body, byte appVersion);
    
    public void messageResponsed(String sequence, String fromUserName, int command,
            byte[] body, byte appVersion);
    
    public void kickedOutByServer();
}
