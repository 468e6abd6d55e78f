/*
 * Manages several WpcfClient connections by name and sends every message and response they receive
 * to one shared WpcfMultiClientHandler. addClient builds a client without an entry server, tries
 * one connect, and registers the client even when that connect fails, leaving later attempts to
 * the client's own reconnect logic. sendMessage looks the client up by name and, after logging,
 * returns quietly when the name is unknown; closeAll closes each registered client.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class WpcfMultiClient
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Keyed by clientName; adding a name again replaces the earlier entry.
     */
    private final Map<String, WpcfClient> clientMap = new ConcurrentHashMap<String, WpcfClient>();

    private final WpcfMultiClientHandler handler;

    private final boolean kickedOutByServerNeedReconnect = false;

    public WpcfMultiClient(WpcfMultiClientHandler clientHandler)
    {
        this.handler = clientHandler;
    }

    public void addClient(String clientName, String wpcfServerName, int wpcfServerPort, String userName,
            String userPassword, int processThreadCount)
    {
        // Each client gets its own adapter, which forwards into the shared handler.
        MultiClientHandler clientHandler = new MultiClientHandler();
        WpcfClient wpcfClient = new WpcfClient(clientName, wpcfServerName, wpcfServerPort, userName, userPassword,
                clientHandler, processThreadCount, null);
        // Connect errors are only logged, so the client is still added and its help thread keeps
        // trying to log in.
        try
        {
            wpcfClient.connect();
        } catch (WpcfException e)
        {
            logger.error(e.getMessage(), e);
        } catch (EntryServerConnectionException e)
        {
            logger.error(e.getMessage(), e);
        } catch (EntryServerException e)
        {
            logger.error(e.getMessage(), e);
        }
        clientHandler.setWpcfClient(wpcfClient);
        clientMap.put(clientName, wpcfClient);
    }

    public void sendMessage(String clientName, String sequence, int command, byte[] body)
    {
        WpcfClient client = clientMap.get(clientName);
        if (client == null)
        {
            logger.error("Client [" + clientName + "] is null!");
            return;
        }
        CommonMessage msg = new CommonMessage();
        msg.setSequence(Tools.hexString2bytes(sequence));
        msg.setCommand(command);
        msg.setBody(body);
        // Sends with no target user name and app version 0; the write future is dropped.
        client.sendMessage(sequence, command, body, null);
    }

    public void closeAll()
    {
        for (WpcfClient client : clientMap.values())
        {
            // Uses close, not destroy, so each client's help thread and thread pool keep running.
            client.close();
        }
    }

    private class MultiClientHandler implements WpcfClientHandler
    {
        WpcfClient wpcfClient;

        public void setWpcfClient(WpcfClient wpcfClient)
        {
            this.wpcfClient = wpcfClient;
        }

        public void receivedMessage(IoSession session,String sequence, String fromUserName, int command,
                byte[] body,byte appVersion)
        {
            handler.receivedMessage(session, sequence, fromUserName, command, body,appVersion);
        }

        @Override
        public void messageResponsed(String sequence, String toUserName, int command, byte[] body, byte appVersion)
        {
            handler.messageResponsed(sequence, toUserName, command, body,appVersion);
        }

        /**
         * Only logs; the client itself has already marked the kick-out and stops its built-in
         * reconnects.
         */
        public void kickedOutByServer()
        {
            logger.error("Kicked out by server,ready to relogin...");
        }
    }
}
