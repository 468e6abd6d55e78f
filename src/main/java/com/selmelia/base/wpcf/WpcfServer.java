/*
 * Thin facade over WPCFPServer. Each constructor creates the server and starts it at once, so a
 * WpcfServer is running as soon as it exists. Messages to a user are built into a CommonMessage
 * with WPCF version 20 and sent by user name. Online checks, the master-server flag and the
 * distributed maps are passed straight through, and close stops the underlying server.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPServer;
import com.selmelia.base.wpcf.distributed.DistConcurrentHashMap;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import org.apache.mina.core.future.WriteFuture;

@SuppressWarnings("deprecation")
public class WpcfServer
{

    private final WPCFPServer wpcfpServer;

    public WpcfServer(String address, int port, WpcfServerHandler handler, int threadPoolSize)
    {
        this.wpcfpServer = new WPCFPServer(address, port, handler, 0, threadPoolSize);
        this.wpcfpServer.start();
    }

    /**
     * @param heartBeatIntervalSeconds 心跳包间隔秒数
     * @param branchServerRequired 是否分布式
     */
    public WpcfServer(String address, int port, WpcfServerHandler handler, int threadPoolSize,
            int heartBeatIntervalSeconds, boolean branchServerRequired)
    {
        // Unlike the shorter constructor, this one also sets the heartbeat interval and whether
        // branch servers are used.
        this.wpcfpServer = new WPCFPServer(address, port, handler, 0, threadPoolSize, heartBeatIntervalSeconds,
                branchServerRequired);
        this.wpcfpServer.start();
    }

    public WriteFuture sendMessage(String userName, String sequence, int command, byte[] body)
    {
        // Sends with the default app version 0.
        return sendMessage(userName, sequence, command, body, (byte)0);
    }

    /**
     * The sequence is a hex string converted to bytes by Tools.hexString2bytes; the result is
     * whatever write future WPCFPServer returns for that user.
     */
    public WriteFuture sendMessage(String userName, String sequence, int command, byte[] body, byte appVersion)
    {
        CommonMessage msg = new CommonMessage();
        msg.setSequence(Tools.hexString2bytes(sequence));
        msg.setCommand(command);
        msg.setBody(body);
        msg.setToUserName(userName);
        msg.setWpcfVersion(20);//新协议，设置WPCF版本号
        msg.setAppVersion(appVersion);
        return wpcfpServer.sendMessage(userName, msg);
    }

    public void close()
    {
        wpcfpServer.close();
    }

    public boolean isUserOnline(String userName)
    {
        return this.wpcfpServer.isUserOnline(userName);
    }

    public boolean isMasterServer()
    {
        return this.wpcfpServer.isMasterServer();
    }

    public DistConcurrentHashMap<String, Object> getDistMap(String mapKey)
    {
        return this.wpcfpServer.getDistMap(mapKey);
    }

}
