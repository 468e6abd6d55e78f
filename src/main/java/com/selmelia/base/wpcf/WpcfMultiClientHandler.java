/*
 * Callbacks shared by all clients of a WpcfMultiClient: incoming messages with their session, and
 * responses to sent messages.
 */
package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

public interface WpcfMultiClientHandler
{
    public void receivedMessage(IoSession session,String sequence,String fromUserName, int command, byte[] body,byte appVersion);
    public void messageResponsed(String sequence, String toUserName, int command, byte[] body,byte appVersion);

}
