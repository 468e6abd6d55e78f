/*
 * Coordinates a cluster of servers through Redis. Each server publishes its name and address in a
 * shared hash, its user count in another hash, and a per-server user set whose placeholder member
 * and short expiry serve as a liveness marker. A user's server is found by reading the user hash
 * and then confirming membership in that server's set. Messages for users elsewhere go to a
 * DistributedClient from clientMap, or are queued while that client is still connecting and
 * retried by a background thread. Every Redis-backed method does nothing until initRedis sets
 * distributedEnabled, and a heartbeat thread keeps the set alive and refreshes peer connections.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.StringWrap;
import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 分布式消息分发器
 *
 * 各服务器在REDIS中登记自己的地址、用户数和用户集合，由master服务器清除离线服务器的记录。
 *
 * 发往其他服务器上用户的消息，通过到该服务器的客户端连接转发。
 */
public class DistributedDispatcher
{
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Set to true only in initRedis, after a test write and read succeed and the pool exists.
     * Every Redis method returns early while it is false, so none of them touches the pool before
     * it is created. It is volatile because background threads and callers read it.
     */
    private volatile boolean distributedEnabled = false;
    private final int wpcfServerPort;
    private final ServerSessionManager sessionManager;
    
    /**
     * Chosen by getIP and embedded in wpcfServerName, so it is the host that peers parse out of
     * the name and connect to. foreignIP goes only into the address value in the server hash,
     * which findRealServerAddr returns.
     */
    private volatile String localIP; // 内网IP地址
    private volatile String foreignIP; // 外网IP地址
    private final String wpcfServerName;
    /**
     * True when a Redis address is configured. It lets getDistUserCount tell "not configured" (-1)
     * from "configured but not connected" (0).
     */
    private final boolean distributedinited;
    /**
     * With the 21-second default and the 5-second heartbeat, about four refreshes can be missed
     * before the set expires and this server counts as offline.
     */
    private final int serverUserShapshotExpiredSeconds;
    
    /**
     * Plain string key whose value is the name of the current master server.
     */
    private static final String MASTER_SERVER = "masterServer";
    private static final String SERVER_USER_SNAPSHOT_SUFFIX = "-usersSet";
    /**
     * Hash from server name to its user count, stored as a decimal string.
     */
    private static final String WPCF_USERCOUNT_MAP = "wpcfUserCount"; // REDISKEY
    /**
     * Hash from server name to "$$$server-" + foreignIP + ":" + port. Its field set is the list of
     * registered servers that initClients, setMasterServer and the counters iterate.
     */
    private static final String WPCF_SERVER_MAP = "wpcfServers"; // REDISKEY
    /**
     * Hash from user name to the server name, or "serverName|PCID" when a PCID was given.
     */
    private static final String WPCF_USERNAME_MAP = "wpcfUsers"; // REDISKEY
    private static final String WPCF_SERVER_PLACEHOLDER = "placeholder"; // 占位符
    /**
     * The "host:port" string from configuration. Because it is static, each constructor call
     * overwrites it for every instance.
     */
    private static String redisServer;
    /**
     * Assigned only by a successful initRedis.
     */
    private JedisPool pool;
    
    private final DistConcurrentHashMapFactory distMapFactory;
    
    /**
     * Detection of the local address must run before the name is built. If getIP leaves localIP
     * null, the name becomes "$$$server-null:port" and initRedis refuses to start.
     */
    public DistributedDispatcher(int wpcfServerPort, ServerSessionManager sessionManager)
    {
        this.wpcfServerPort = wpcfServerPort;
        this.sessionManager = sessionManager;
        getIP();
        wpcfServerName = "$$$server-" + localIP + ":" + this.wpcfServerPort;
        
        WPCFPConfig wpcfpConfiguration = WPCFPConfig.getInstance();
        redisServer = wpcfpConfiguration.getRedisServer();
        
        // An empty string counts as not configured, the same as null.
        if (redisServer != null && !"".equals(redisServer))
        {
            distributedinited = true;
        }
        else
        {
            distributedinited = false;
        }
        
        int serverUserShapshot = wpcfpConfiguration.getServerUserShapshotExpiredSeconds();
        // Zero or a negative value falls back to 21 seconds.
        if (serverUserShapshot > 0)
        {
            this.serverUserShapshotExpiredSeconds = serverUserShapshot;
        }
        else
        {
            this.serverUserShapshotExpiredSeconds = 21;
        }
        
        distMapFactory = new DistConcurrentHashMapFactory(this);
    }
    
    public boolean isDistributedEnabled()
    {
        return distributedEnabled;
    }
    
    public DistConcurrentHashMapFactory getDistMapFactory()
    {
        return distMapFactory;
    }
    
    /**
     * Needs a prior successful initRedis, since pool is assigned only there.
     */
    public void destroy()
    {
        pool.destroy();
    }
    
    /**
     * 连接REDIS尝试，并启动两个独立的分布环境控制心跳
     */
    public boolean initRedis(boolean hasStartBackendMessege)
    {
        if (!distributedinited)
        {
            return false;
        }
        
        // A missing local address would give a server name containing "null", which peers could
        // not parse into a usable host.
        if (localIP == null || "".equals(localIP))
        {
            logger.warn("localIP is null , can't init redis!");
            return false;
        }
        
        // Only the exact "host:port" form is accepted. Any other shape leaves distributedEnabled
        // false without an exception.
        String[] strings = redisServer.split(":");
        if (strings.length == 2)
        {
            // A throwaway connection writes and reads back a fixed key to prove the server is
            // reachable before a pool is built. An unreachable server makes the Jedis call throw
            // out of this method.
            Jedis tmpJedis = new Jedis(strings[0], Integer.parseInt(strings[1]));
            tmpJedis.set("zzzz", "test");
            String tmp = tmpJedis.get("zzzz");
            if ("test".equals(tmp))
            {
                logger.info("Redis server [{}] has connected!", redisServer);
                tmpJedis.disconnect();
                
                GenericObjectPool.Config config = new GenericObjectPool.Config();
                config.maxActive = 50;
                config.maxIdle = 15;
                config.minIdle = 5;
                config.maxWait = 30000L;
                
                // The last argument is the Jedis connection timeout, in milliseconds.
                pool = new JedisPool(config, strings[0], Integer.parseInt(strings[1]), 100000);
                
                distributedEnabled = true;
            }
        }
        
        // Both threads loop forever. Each catches Throwable per pass, so one failed pass does not
        // stop later passes.
        if (hasStartBackendMessege)
        {
            new HelpThread().start();
            
            new SendOffLineMessageThread().start();
        }
        
        return distributedEnabled;
    }
    
    // 定期刷新本服务器用户集合的过期时间，并初始化到其他服务器的客户端
    class HelpThread extends Thread
    {
        public void run()
        {
            while (true)
            {
                try
                {
                    // It sleeps before the first pass, so the first refresh comes 5 seconds after
                    // start.
                    Thread.sleep(5 * 1000);
                    
                    String serverUserSnapshotKey = wpcfServerName + SERVER_USER_SNAPSHOT_SUFFIX;
                    Jedis tmpJedis = pool.getResource();
                    try
                    {
                        tmpJedis.expire(serverUserSnapshotKey, serverUserShapshotExpiredSeconds); // 设置过期时间
                    }
                    catch (Exception e)
                    {
                        // A failed command returns the connection as broken, so the pool discards
                        // it instead of reusing it. Clearing the variable stops finally from
                        // returning it a second time. The same pattern guards every Redis call
                        // below.
                        pool.returnBrokenResource(tmpJedis);
                        tmpJedis = null;
                    }
                    finally
                    {
                        if (tmpJedis != null)
                            pool.returnResource(tmpJedis);
                    }
                    
                    // Runs outside the inner try, so its failures reach the outer catch and are
                    // only logged.
                    initClients();
                }
                catch (Throwable e)
                {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * 向REDIS注册本服务器地址
     */
    public void uploadWpcfServerAddr()
    {
        if (!distributedEnabled)
        {
            return;
        }
        String serverName = wpcfServerName;
        // The published address uses foreignIP, while the name key uses localIP.
        String serverAddr = "$$$server-" + foreignIP + ":" + wpcfServerPort;
        
        Jedis tmpJediss = pool.getResource();
        
        String _serverusersSetname = wpcfServerName + SERVER_USER_SNAPSHOT_SUFFIX;
        try
        {
            tmpJediss.hset(WPCF_SERVER_MAP, serverName, serverAddr);
            tmpJediss.sadd(_serverusersSetname, WPCF_SERVER_PLACEHOLDER); // 占位符，标记该服务器在线
            // The expiry is set after SADD because SADD is what creates the key.
            tmpJediss.expire(_serverusersSetname, serverUserShapshotExpiredSeconds); // 设置过期时间
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
    }
    
    /**
     * 更新用户数到REDIS
     */
    public void uploadUserSessionSize(int userCount)
    {
        // Stored as a string; findRealServerAddr and getDistUserCount read it back with
        // Integer.parseInt.
        if (!distributedEnabled)
        {
            return;
        }
        String serverName = wpcfServerName;
        String usercount = String.valueOf(userCount);
        Jedis tmpJediss = pool.getResource();
        try
        {
            tmpJediss.hset(WPCF_USERCOUNT_MAP, serverName, usercount);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
    }
    
    /**
     * 登记用户与所在服务器(及PCID)的对应关系，并把用户加入本服务器的用户集合
     */
    public void uploadWpcfUser(String userName, String PCID)
    {
        if (!distributedEnabled)
        {
            return;
        }
        
        // 服务器之间的连接不登记
        if (userName.startsWith("$$$server"))
        {
            return;
        }
        
        String value = null;
        
        if (PCID != null)
        {
            value = wpcfServerName + "|" + PCID;
        }
        else
        {
            value = wpcfServerName;
        }
        
        String _serverusersSetname = wpcfServerName + SERVER_USER_SNAPSHOT_SUFFIX; // 本服务器的用户集合
        Jedis tmpJediss = pool.getResource();
        try
        {
            // A later login of the same user on another server overwrites this field. Lookups then
            // check only the set of whichever server wrote last.
            tmpJediss.hset(WPCF_USERNAME_MAP, userName, value);
            tmpJediss.sadd(_serverusersSetname, userName);
            // Each login also pushes back the set's expiry.
            tmpJediss.expire(_serverusersSetname, serverUserShapshotExpiredSeconds); // 设置过期时间
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
    }
    
    /**
     * 用户登出时清除用户与服务器的对应关系
     */
    public void DelRemoteWpcfUser(String userName)
    {
        if (!distributedEnabled)
        {
            return;
        }
        
        if (userName.startsWith("$$$server"))
        {
            return;
        }
        
        String _serverusersSetname = wpcfServerName + SERVER_USER_SNAPSHOT_SUFFIX;
        Jedis tmpJediss = pool.getResource();
        try
        {
            // Both removals are unconditional, and Redis ignores entries that are already absent.
            tmpJediss.hdel(WPCF_USERNAME_MAP, userName);
            tmpJediss.srem(_serverusersSetname, userName);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
    }
    
    /**
     * 用户是否在线，若登记了PCID则写入wrap
     */
    public boolean isUserOnline(String userName, StringWrap wrap)
    {
        // Without Redis, only the local sessions are consulted.
        if (!distributedEnabled)
        {
            return sessionManager.isUserOnline(userName, wrap);
        }
        
        Jedis tmpJedis = pool.getResource();
        try
        {
            String realServerName = tmpJedis.hget(WPCF_USERNAME_MAP, userName);
            
            boolean isExist = false;
            if (realServerName != null)
            {
                // 值为 服务器名|PCID 时，分离出PCID和服务器名
                String tempStr[] = realServerName.split("\\|");
                // With no '|' the split yields one element, so wrap is cleared and the whole value
                // is used as the server name.
                if (tempStr.length >= 2)
                {
                    if (wrap != null)
                        wrap.setStr(tempStr[1]);
                    realServerName = tempStr[0];
                }
                else
                {
                    if (wrap != null)
                        wrap.setStr(null);
                }
                isExist = tmpJedis.sismember(realServerName + SERVER_USER_SNAPSHOT_SUFFIX, userName);
            }
            
            return isExist;
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJedis);
            tmpJedis = null;
            // A Redis failure is reported as the user being offline.
            return false;
        }
        finally
        {
            if (tmpJedis != null)
                pool.returnResource(tmpJedis);
        }
    }
    
    /**
     * 本服务器是否为master服务器
     */
    public boolean isMasterServer()
    {
        if (!distributedEnabled)
        {
            // Without Redis, the lone server acts as master.
            return true;
        }
        boolean result = false;
        Jedis tmpJediss = pool.getResource();
        try
        {
            // An unset master key or any Redis error gives false.
            String master = tmpJediss.get(MASTER_SERVER);
            if (master != null && master.equals(wpcfServerName))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        return result;
    }
    
    /**
     * sendForwardMessage，把消息转发到目标用户所在的服务器，节点间通信专用。
     */
    public boolean sendForwardMessage(CommonMessage commMessage, String fromUserName)
    {
        if (!distributedEnabled)
        {
            return false;
        }
        
        boolean commServerAndSub = false; // 标识commServer上的连接userName是否存在
        String toUserName = commMessage.getToUserName();
        
        if (toUserName == null)
            return false;
        
        // Blocks until the first peer scan has finished, so clientMap is populated before the
        // lookup.
        waitForFirstInitClientsFinished();
        
        String serverName = null;
        Jedis tmpJediss = pool.getResource();
        try
        {
            serverName = tmpJediss.hget(WPCF_USERNAME_MAP, toUserName);
            
            if (serverName == null)
            {
                // Returning here still runs finally, which gives the connection back.
                return false;
            }
            
            // 分离PCID码和真SERVER名
            String tempStr[] = serverName.split("\\|");
            if (tempStr.length >= 2)
            {
                serverName = tempStr[0];
            }
            commServerAndSub = tmpJediss.sismember(serverName + SERVER_USER_SNAPSHOT_SUFFIX, toUserName);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        // After a Redis error, serverName may already hold the hash value while commServerAndSub
        // is still false, so the message is not forwarded.
        if (serverName == null || !commServerAndSub)
        {
            return false;
        }
        
        if (!wpcfServerName.equals(serverName))
        {
            DistributedClient client = clientMap.get(serverName);
            if (client != null)
            {
                // A client whose connection is still being set up cannot send yet, so the message
                // waits in the queue that SendOffLineMessageThread drains.
                if (client.isConnecting())
                {
                    AbstractMessageWrap messageWrap = new AbstractMessageWrap();
                    messageWrap.fromUserName = fromUserName;
                    messageWrap.client = client;
                    messageWrap.message = commMessage;
                    
                    notSentForwardMessages.offer(messageWrap);
                }
                else
                {
                    client.sendForwardMessage(fromUserName, commMessage);
                }
            }
            else
            {
                // Even with no client the method returns true, so the caller will not deliver
                // locally either.
                if (logger.isWarnEnabled())
                {
                    logger.warn("Common message has not sent,uuid:{}", commMessage.getSequence());
                }
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * sendMessage，通过 wpcfServerName(某台服务器的名称)，客户端发送消息，节点间通信专用。
     */
    public boolean sendMessageToServer(AbstractMessage message, String serverName)
    {
        if (!distributedEnabled)
        {
            return false;
        }
        
        if (serverName == null)
            return false;
        
        waitForFirstInitClientsFinished();
        
        if (!wpcfServerName.equals(serverName))
        {
            DistributedClient client = clientMap.get(serverName);
            if (client != null)
            {
                if (client.isConnecting())
                {
                    AbstractMessageWrap messageWrap = new AbstractMessageWrap();
                    // A null sender marks a server-to-server message. The retry thread picks the
                    // send path by message type, not by this field.
                    messageWrap.fromUserName = null;
                    messageWrap.client = client;
                    messageWrap.message = message;
                    
                    notSentForwardMessages.offer(messageWrap);
                }
                else
                {
                    client.sendMessage(message);
                }
            }
            else
            {
                if (logger.isWarnEnabled())
                {
                    logger.warn("Abstract message has not sent,uuid:{}", message.getSequence());
                }
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * One queued message with its destination client. sendCount counts the retry passes that found
     * the client still connecting.
     */
    private class AbstractMessageWrap
    {
        String fromUserName;
        AbstractMessage message;
        DistributedClient client;
        int sendCount = 0;
    }
    
    /**
     * notSentForwardMessages为发送未成功消息列表 每4s处理一次 客户端仍在连接中则重新放回列表 重试达到5次则丢弃
     */
    class SendOffLineMessageThread extends Thread
    {
        public void run()
        {
            while (true)
            {
                try
                {
                    Thread.sleep(4 * 1000);
                    processMessage();
                }
                catch (Throwable e)
                {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        
        /**
         * Drains the whole queue in one pass. Messages to retry are collected separately and
         * re-added only after the loop, so the pass ends instead of polling the same items again.
         * Example: a message queued with sendCount 0 whose client stays connecting is counted up
         * to 5 over five passes and discarded on the sixth, about 24 seconds after queuing.
         */
        private void processMessage()
        {
            List<AbstractMessageWrap> retryWraps = new ArrayList<AbstractMessageWrap>();
            AbstractMessageWrap wrap = notSentForwardMessages.poll();
            while (wrap != null)
            {
                DistributedClient client = wrap.client;
                String toUserName = null;
                if (wrap.message instanceof CommonMessage)
                {
                    toUserName = ((CommonMessage) wrap.message).getToUserName();
                }
                if (client == null)
                {
                    logger.warn("client is null , discard message. fromUserName[{}],toUserName[{}]", wrap.fromUserName, toUserName);
                    
                    // The fields are cleared so the dropped wrapper no longer holds the message or
                    // client.
                    wrap.client = null;
                    wrap.message = null;
                    wrap.fromUserName = null;
                }
                else if (wrap.sendCount >= 5)
                {
                    logger.warn("resend times >=5 , discard message. fromUserName[{}],toUserName[{}]", wrap.fromUserName, toUserName);
                    
                    wrap.client = null;
                    wrap.message = null;
                    wrap.fromUserName = null;
                }
                else if (client.isConnecting())
                {
                    retryWraps.add(wrap);
                    wrap.sendCount++;
                }
                else
                {
                    // Once the client has finished connecting, the message is sent once and leaves
                    // the queue.
                    if (wrap.message instanceof CommonMessage)
                    {
                        client.sendForwardMessage(wrap.fromUserName, (CommonMessage) wrap.message);
                    }
                    else
                    {
                        client.sendMessage(wrap.message);
                    }
                }
                wrap = notSentForwardMessages.poll();
            }
            notSentForwardMessages.addAll(retryWraps);
        }
    }
    
    /**
     * 添加CLIENT至MAP，已有的旧CLIENT放入removedClients
     *
     */
    public void addClient(String serverName, DistributedClient distributedClient)
    {
        // A replaced client is recorded in removedClients. The LinkedList is not thread-safe, so
        // it is guarded by its own monitor, and the map then takes the new client.
        DistributedClient oldClient = clientMap.putIfAbsent(serverName, distributedClient); // 确保是空值再放进CLIENTMAP，
        
        if (oldClient != null)
        {
            synchronized (removedClients)
            {
                removedClients.add(oldClient);
            }
            clientMap.put(serverName, distributedClient);
        }
    }
    
    /**
     * 删除CLIENT
     */
    public void removeClient(String serverName)
    {
        // Whatever remove returned is recorded in removedClients under the same lock addClient
        // uses.
        DistributedClient oldClient = clientMap.remove(serverName);
        synchronized (removedClients)
        {
            removedClients.add(oldClient);
        }
    }
    
    /**
     * 通过服务器名获得CLIENT类
     */
    public DistributedClient getClient(String serverName)
    {
        return clientMap.get(serverName);
    }
    
    /**
     * The volatile flag gives a lock-free fast path once the first scan is done. Otherwise the
     * caller waits on the lock and re-checks the flag in a loop. An interrupt is logged and the
     * caller proceeds without the scan having finished.
     */
    public void waitForFirstInitClientsFinished()
    {
        if (initClientsFinished)
        {
            return;
        }
        synchronized (INIT_CLIENTS_LOCK)
        {
            try
            {
                while (!initClientsFinished)
                {
                    INIT_CLIENTS_LOCK.wait();
                }
            }
            catch (InterruptedException e)
            {
                logger.warn(e.getMessage(), e);
            }
        }
    }
    
    public void firstInitClients()
    {
        try
        {
            initClients();
        }
        finally
        {
            // Setting the flag in finally means waiters are released even if the scan throws.
            // notifyAll comes after the flag is set, so a woken waiter sees it true.
            initClientsFinished = true;
        }
        
        synchronized (INIT_CLIENTS_LOCK)
        {
            INIT_CLIENTS_LOCK.notifyAll();
        }
    }
    
    /**
     * 为REDIS中登记的其他在线服务器创建客户端连接，并清除已离线服务器的记录
     */
    public void initClients()
    {
        // Connects to each registered peer that is not this server and has no client yet. While
        // scanning, it also deletes the server and count records of peers whose liveness marker is
        // gone, so any server, not only the master, prunes them.
        if (!distributedEnabled)
        {
            return;
        }
        
        Map<String, String> serverMap = null;
        
        // 一次返回WPCF:MAP中所有的SERVER-ADDRESS
        Jedis tmpJediss = pool.getResource();
        try
        {
            serverMap = tmpJediss.hgetAll(WPCF_SERVER_MAP);// 返回MAP里面全部的KEY与VALUE
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        if (serverMap.size() <= 0)
        {
            return;
        }
        
        for (String serverName : serverMap.keySet())
        {
            // 过滤掉本机
            if (wpcfServerName.equals(serverName))
            {
                continue;
            }
            
            DistributedClient distributedClient = clientMap.get(serverName);
            // A stored client whose own name differs from its key is not treated as a match, and a
            // new client is attempted.
            if (distributedClient != null && distributedClient.getServerName().equals(serverName))
            {
                // 该服务器的客户端已存在
                continue;
            }
            
            String address = serverName.substring("$$$server-".length());
            
            String arr[] = address.split(":");
            // Skips names whose host part is "null" or empty, as produced by a server that had no
            // local address.
            if (arr.length == 2 && (!"null".equals(arr[0])) && (!"".equals(arr[0])))
            {
                
                Jedis lastJedis = pool.getResource();
                try
                {
                    // 服务器已离线则删除其记录
                    if (!isRealServerOnline(serverName, lastJedis))
                    {
                        // 删除该服务器在MAP中的KEY-VALUE
                        lastJedis.hdel(WPCF_SERVER_MAP, serverName);
                        // 清除掉该服务器在USERCOUNTMAP中的数据
                        lastJedis.hdel(WPCF_USERCOUNT_MAP, serverName);
                        
                        // Continuing from inside the try still runs finally, so the connection is
                        // returned before the next server. A Redis error in this check is
                        // swallowed, and the loop still goes on to create the client.
                        continue;
                    }
                }
                catch (Exception e)
                {
                    pool.returnBrokenResource(lastJedis);
                    lastJedis = null;
                }
                finally
                {
                    if (lastJedis != null)
                        pool.returnResource(lastJedis);
                }
                
                CommUser commUser = new CommUser();
                CommServer commServer = new CommServer();
                
                // CommUser的用户名用自己的WPCFSERVERNAME，密码用集群共用的密码
                commUser.setName(wpcfServerName);
                // Logging in under this server's "$$$server-..." name is what makes the remote
                // side's uploadWpcfUser skip the connection.
                commUser.setPassword(WPCFPConfig.getInstance().getPeerPassword());
                
                commServer.setName(serverName); // CLIENT的服务器名应该为真实服务器的名称
                commServer.setAddress(arr[0]);
                commServer.setPort(Integer.parseInt(arr[1]));
                
                // addClient puts the client into clientMap before connect runs.
                createClient(commUser, commServer); // createClient中会将CLIENT加入CLIENTMAP
            }
        }
    }
    
    /**
     * 创建连接
     */
    public boolean createClient(CommUser commUser, CommServer commServer)
    {
        if (commServer.getName() == null)
        {
            return false;
        }
        
        // 判断是否存在现有KEY值的CLIENT,如果存在则直接返回true
        DistributedClient distributedClient = clientMap.get(commServer.getName());
        if (distributedClient != null)
        {
            return true;
        }
        
        distributedClient = new DistributedClient(commServer, commUser, this);
        // Registering before connecting lets concurrent senders find the client and queue messages
        // while isConnecting is true.
        addClient(commServer.getName(), distributedClient);
        
        boolean isSuccess = false;
        try
        {
            // A failed connect is only logged, and the client stays in clientMap.
            distributedClient.connect();
            isSuccess = true;
        }
        catch (WpcfException e)
        {
            logger.error(e.getMessage(), e);
        }
        
        logger.info("commServer[" + commServer.getName() + "] created,status:" + isSuccess);
        
        return isSuccess;
    }
    
    /**
     * 获取本机IP：localIP优先取内网地址，foreignIP取非内网地址，均可由配置覆盖
     */
    private void getIP()
    {
        Enumeration<NetworkInterface> n = null;
        try
        {
            n = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException e)
        {
            logger.error(e.getMessage(), e);
        }
        
        InetAddress ip = null;
        List<String> ipList = new ArrayList<String>();
        // Collects every non-loopback IPv4 address from all interfaces, in enumeration order.
        while (n.hasMoreElements())
        {
            NetworkInterface nif = n.nextElement();
            Enumeration<InetAddress> eip = nif.getInetAddresses();
            while (eip.hasMoreElements())
            {
                ip = eip.nextElement();
                if (ip != null && ip instanceof Inet4Address)
                {
                    String tip = ip.getHostAddress();
                    if (!tip.equals("127.0.0.1"))
                    {
                        ipList.add(tip);
                    }
                }
            }
        }
        
        // 首先取内网IP 没有内网IP就取其他IP
        String[] internalAddr = new String[]{"192.168", "10."};
        for (String internalHead : internalAddr)
        {
            for (String ipStr : ipList)
            {
                if (ipStr.startsWith(internalHead))
                {
                    if (localIP == null)
                    {
                        localIP = ipStr;
                    }
                    else
                    {
                        if (ipStr.compareTo(localIP) < 0)
                        {
                            localIP = ipStr;
                        }
                    }
                }
            }
            
            // The search stops at the first prefix that matched, so a "10." address is used only
            // when no "192.168" address exists.
            if (localIP != null)
            {
                break;
            }
        }
        
        if (localIP == null && !ipList.isEmpty())
        {
            // With no private address, the first non-loopback IPv4 found is used. With none, only
            // the configured localIP below can name this server.
            localIP = ipList.get(0);
        }
        
        // 取第一个非内网地址作为foreignIP
        for (String ipStr : ipList)
        {
            if (!ipStr.startsWith("192.168") && !ipStr.startsWith("10."))
            {
                foreignIP = ipStr;
                break;
            }
        }
        
        if (foreignIP == null)
        {
            foreignIP = localIP;
        }
        
        // Configured values are applied last, so they override whatever was detected.
        if (WPCFPConfig.getInstance().getLocalIP() != null)
        {
            localIP = WPCFPConfig.getInstance().getLocalIP();
        }
        
        if (WPCFPConfig.getInstance().getForeignIP() != null)
        {
            foreignIP = WPCFPConfig.getInstance().getForeignIP();
        }
        
        logger.info("localIP[{}],foreignIP[{}]", localIP, foreignIP);
    }
    
    // 返回在线用户数最少的服务器地址，找不到时返回null
    public String findRealServerAddr()
    {
        String ret = null;
        if (!distributedEnabled)
        {
            return ret;
        }
        Jedis tmpJediss = pool.getResource();
        try
        {
            Map<String, String> serverMap = tmpJediss.hgetAll(WPCF_SERVER_MAP);// 返回MAP里面全部的KEY与VALUE
            String serverName = null;
            
            // This starting bound means a server reporting 100000 users or more is never chosen.
            // Example: counts 12 and 7 select the server with 7.
            int minCount = 100000;
            for (Iterator<String> iterator = serverMap.keySet().iterator(); iterator.hasNext();)
            {
                serverName = iterator.next();
                if (!isRealServerOnline(serverName, tmpJediss))
                {
                    continue;
                }
                
                String serverUserCount = tmpJediss.hget(WPCF_USERCOUNT_MAP, serverName);
                if (serverUserCount == null)
                {
                    continue;
                }
                
                // A non-numeric count throws, and the catch keeps the best address found so far as
                // the result.
                int usercount = Integer.parseInt(serverUserCount);
                if (usercount < minCount)
                {
                    ret = serverMap.get(serverName);
                    minCount = usercount;
                }
                
            }
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        if (ret == null)
        {
            return null;
        }
        return ret.substring("$$$server-".length());
    }
    
    /**
     * 服务器的用户集合中存在占位符则视为在线
     *
     */
    private boolean isRealServerOnline(String serverName, Jedis tmpJedis)
    {
        // The set expires when the heartbeat stops, so a missing set and a set without the
        // placeholder both read as offline.
        return tmpJedis.sismember(serverName + SERVER_USER_SNAPSHOT_SUFFIX, WPCF_SERVER_PLACEHOLDER);
    }
    
    /**
     * Counts consecutive setMasterServer calls that found no registered server, and resets as soon
     * as one is found.
     */
    private volatile int clearRedisServerAllDataNumber;
    
    /**
     * 清除离线服务器的记录，当前MASTERSERVER离线时改选在线的服务器；没有服务器登记时累计计数，超过100次清空用户数据
     */
    public void setMasterServer()
    {
        // Meant to be driven periodically by the caller. Each run prunes offline servers, keeps
        // the current master if it is still online, and otherwise promotes an online server.
        if (!distributedEnabled)
        {
            return;
        }
        Jedis tmpJediss = pool.getResource();
        try
        {
            Map<String, String> serverMap = tmpJediss.hgetAll(WPCF_SERVER_MAP);// 返回MAP里面全部的KEY与VALUE
            
            if (serverMap.size() > 0)
            {
                clearRedisServerAllDataNumber = 0;// 因有服务器登记复位计数器
                String serverName = null;
                String oldMasterSer = tmpJediss.get(MASTER_SERVER);// 获取当前MASTERSERVER
                boolean isOldMasterSerOnLine = false;// 当前MASTERSERVER服务器是否依然存活
                String lastOnlineMasterName = null;// 最后依然存活的服务器
                
                for (Iterator<String> iterator = serverMap.keySet().iterator(); iterator.hasNext();)
                {
                    serverName = iterator.next();
                    if (!isRealServerOnline(serverName, tmpJediss))
                    {
                        // 删除离线服务器在MAP中的KEY-VALUE
                        tmpJediss.hdel(WPCF_SERVER_MAP, serverName);
                        // 清除掉该服务器在USERCOUNTMAP中的数据
                        tmpJediss.hdel(WPCF_USERCOUNT_MAP, serverName);
                        continue;
                    }
                    
                    if (serverName.equals(oldMasterSer))
                    {
                        isOldMasterSerOnLine = true;
                    }
                    
                    // Ends as the online server reached last in hash iteration order.
                    lastOnlineMasterName = serverName;
                }
                
                // The master changes only when the old one is not online. Example: with the old
                // master gone and A then B iterated as online, B becomes master.
                if (!isOldMasterSerOnLine && lastOnlineMasterName != null)
                {
                    tmpJediss.set(MASTER_SERVER, lastOnlineMasterName);
                    logger.info("setMasterServer [{}]", lastOnlineMasterName);
                }
            }
            else
            {
                // On the 101st consecutive empty run the count and user hashes are deleted and the
                // counter restarts. The elapsed time depends on how often the caller runs this.
                clearRedisServerAllDataNumber++;
                if (clearRedisServerAllDataNumber > 100)
                {
                    tmpJediss.del(WPCF_USERCOUNT_MAP);
                    tmpJediss.del(WPCF_USERNAME_MAP);
                    clearRedisServerAllDataNumber = 0;
                }
            }
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
    }
    
    /**
     * 统计REDIS中所有在线服务器的用户数
     */
    public int getDistUserCount()
    {
        // Returns -1 when Redis is not configured, 0 when configured but not connected, and
        // otherwise the summed counts of online servers. After a Redis error mid-loop, the partial
        // sum is returned.
        if (!distributedinited)
        {
            return -1;
        }
        
        int distUserCount = 0;
        if (!distributedEnabled)
        {
            return distUserCount;
        }
        Jedis tmpJediss = pool.getResource();
        try
        {
            String serverName = null;
            Map<String, String> serverMap = tmpJediss.hgetAll(WPCF_SERVER_MAP);// 返回MAP里面全部的KEY与VALUE
            for (Iterator<String> iterator = serverMap.keySet().iterator(); iterator.hasNext();)
            {
                serverName = iterator.next();
                if (!isRealServerOnline(serverName, tmpJediss))
                {
                    continue;
                }
                
                String serverUserCount = tmpJediss.hget(WPCF_USERCOUNT_MAP, serverName);
                if (serverUserCount == null)
                {
                    continue;// 跳过在REDISMAP中并没有INT值的SERVER
                }
                distUserCount += Integer.parseInt(serverUserCount);
            }
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        return distUserCount;
    }
    
    /**
     * 重建 SERVER-USERSET：REDIS中本服务器的用户集合不存在时，重新添加
     */
    public boolean rebuidServerUserSnapshotData(String[] allUserNames)
    {
        // Rebuilds only when this server's placeholder is missing and at least one user name is
        // given. It re-adds the placeholder, the users and the expiry, then republishes the
        // address. Returns true only when it rebuilt. An empty array writes nothing, not even the
        // placeholder.
        if (!distributedEnabled)
        {
            return false;
        }
        
        Jedis tmpJediss = pool.getResource();
        try
        {
            boolean isRealServer = isRealServerOnline(wpcfServerName, tmpJediss);
            if (!isRealServer)
            {
                if (allUserNames != null && allUserNames.length > 0)
                {
                    String _serverusersSetname = wpcfServerName + SERVER_USER_SNAPSHOT_SUFFIX;
                    tmpJediss.sadd(_serverusersSetname, WPCF_SERVER_PLACEHOLDER);
                    tmpJediss.sadd(_serverusersSetname, allUserNames);
                    
                    tmpJediss.expire(_serverusersSetname, serverUserShapshotExpiredSeconds); // 设置过期时间
                    
                    // 重新登记服务器地址
                    String serverAddr = "$$$server-" + foreignIP + ":" + wpcfServerPort;
                    tmpJediss.hset(WPCF_SERVER_MAP, wpcfServerName, serverAddr);
                    
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        return false;
    }
    
    /**
     * 判断本服务器的用户集合是否需要重建
     */
    public boolean tryRebuidServerUserSnapshotData()
    {
        // True when this server's liveness marker is missing, meaning rebuidServerUserSnapshotData
        // would rebuild. A Redis error reports false.
        if (!distributedEnabled)
        {
            return false;
        }
        
        boolean isRealServer = false;
        Jedis tmpJediss = pool.getResource();
        try
        {
            isRealServer = isRealServerOnline(wpcfServerName, tmpJediss);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
            return false;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        return !isRealServer;
    }
    
    /**
     * 到其他服务器的客户端连接
     */
    private final ConcurrentHashMap<String, DistributedClient> clientMap = new ConcurrentHashMap<String, DistributedClient>();
    
    /**
     * 已被移除或替换的客户端
     */
    private final List<DistributedClient> removedClients = new LinkedList<DistributedClient>();
    
    /**
     * 延时推送消息用
     */
    private final ConcurrentLinkedQueue<AbstractMessageWrap> notSentForwardMessages = new ConcurrentLinkedQueue<AbstractMessageWrap>();
    
    /**
     * Set once by firstInitClients. It is volatile so the lock-free fast path in
     * waitForFirstInitClientsFinished sees it.
     */
    private volatile boolean initClientsFinished = false;
    /**
     * 初始化CLIENT线程加锁使用
     */
    private final Object INIT_CLIENTS_LOCK = new Object();
    
    /* 分布式Map使用的hash操作 */
    public void hsetWithWpcfServerName(String key, String field)
    {
        // Stores this server's name as the field's value.
        hset(key, field, wpcfServerName);
    }
    
    /**
     * Does nothing while distribution is off, and Redis errors are swallowed.
     */
    public void hset(String key, String field, String value)
    {
        if (!distributedEnabled)
        {
            return;
        }
        Jedis tmpJediss = pool.getResource();
        try
        {
            tmpJediss.hset(key, field, value);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
    }
    
    /**
     * Null means distribution is off, the field is absent, or Redis failed; callers cannot tell
     * these cases apart.
     */
    public String hget(String key, String field)
    {
        String result = null;
        
        if (!distributedEnabled)
        {
            return result;
        }
        
        Jedis tmpJediss = pool.getResource();
        try
        {
            result = tmpJediss.hget(key, field);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        return result;
    }
    
    /**
     * Returns the value the field held before deletion, or null under the same conditions as hget.
     */
    public String hremove(String key, String field)
    {
        String result = null;
        
        if (!distributedEnabled)
        {
            return result;
        }
        
        Jedis tmpJediss = pool.getResource();
        try
        {
            result = tmpJediss.hget(key, field);
            tmpJediss.hdel(key, field);
        }
        catch (Exception e)
        {
            pool.returnBrokenResource(tmpJediss);
            tmpJediss = null;
        }
        finally
        {
            if (tmpJediss != null)
                pool.returnResource(tmpJediss);
        }
        
        return result;
    }
}
