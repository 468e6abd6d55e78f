/*
 * Application hooks that a WpcfServer calls: delivery of incoming messages and responses, token
 * checks and password lookup for users logging in, both given the client's extended information,
 * and notice when a user's session closes.
 */
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

public interface WpcfServerHandler
{
    public void receivedMessage(IoSession session,String sequence, String fromUserName, int command,
            byte[] body, byte appVersion);
    
    public void messageResponsed(String sequence, String fromUserName, int command,
            byte[] body, byte appVersion);
    
    public boolean verifyToken(String userName, String token, byte[] extendedInformation);
    
    public String getUserPassword(String userName, byte[] extendedInformation);
    
    public void onUserSessionClosed(String userName);

}
