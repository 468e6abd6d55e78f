/*
 * Loads server socket and cluster settings from the classpath resource wpcf.conf into one shared
 * instance, which is built while the class initializes and read through getters. The constructor
 * tries to read the file through the thread's context class loader. If the file is absent or
 * cannot be read, every field keeps its default. Each key that is present overrides one field.
 * Integer keys go through Integer.parseInt, so a non-numeric value throws NumberFormatException
 * out of the constructor, and so out of class initialization for the static instance.
 */
package com.selmelia.base.wpcf.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPConfig {
    private static final String CONFIG_FILENAME = "wpcf.conf";

    /**
     * Created eagerly when the class initializes. The constructor is public, so any other instance
     * built with new reads the file again.
     */
    private static WPCFPConfig instance = new WPCFPConfig();

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 连接close时，this.timeout
     * = 如果值为-1，连接到断开的行为就会和平常一样，底层的socket连接就会在连接调用了close()后被立即关闭。 = 如果值为正数，底层的socket连接就不会在调用了socket的close()方法后立即关闭。如果socket还存在未发送的数据。 就会在timeout（以秒为单位）后断开，否则会在发送完所有的数据后断开连接。
     * = 注： = 在所有的发送完成后断开连接，这种好处是显而易见的，但这里有一个明显的缺点：socket的close()是在应用程序的线程中调用的。如果将timeout设置为正数， = 就会导致应用程序线程阻塞在close()调用处，直到所有的数据发送完毕。这样，应用程序就不能充分利用多核心电脑的能力。 =
     * 如果close()操作可能经常发生以至于应用程序的优化非常重要，就要设置一个非负值给timeout，否则就保留这个值为-1。 = = 默认值：-1
     */
    private int soLinger = -1;

    /**
     * 服务端最大等待队列
     */
    private int backlog = 5000;

    /**
     * 服务端连接接受缓冲区
     */
    private int receiveBufferSize = 4096;

    /**
     * 服务端连接发送缓冲区
     */
    private int sendBufferSize = 4096;

    /**
     * 服务端日志信息
     */
    private boolean enableLoggingFilter = false;

    /**
     * 禁止Nagle算法 默认开启禁用Nagle算法可以提高实时性
     */
    private boolean tcpNoDelay = true;

    /**
     * 重用连接，避免TIME_WAIT情况下无法启动服务
     */
    private boolean reuseAddress = true;

    /**
     * 消息接收后具体处理线程池，方法执行用
     */
    private int processThreadCount = 0;

    /**
     * 单点开启时的server的端口
     */
    private int entryServerPort = 18181;
    
    /**
     * 服务端连接用户信息缓存时间，单位秒
     */
    private int serverUserShapshotExpiredSeconds = 0;
    
    /**
     * Stays null unless server.redis.server is set. There is no default.
     */
    private String redisServer;
    
    /**
     * Null unless server.ip.local is set. foreignIP below works the same way with
     * server.ip.foreign.
     */
    private String localIP;
    
    private String foreignIP;

    /**
     * 集群中服务器互连时共用的登录密码，未配置时拒绝服务器登录
     */
    private String peerPassword;

    /**
     * Starts from an empty Properties, so a missing or unreadable file behaves exactly like a file
     * with no keys. Each field then keeps the default from its initializer.
     */
    public WPCFPConfig() {
        Properties properties = new Properties();

        InputStream inputStream = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(CONFIG_FILENAME);
        // getResourceAsStream returns null when wpcf.conf is not on the context class loader's
        // classpath.
        if (inputStream == null) {
            logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
        }
        else {
            try {
                // Properties.load parses key=value lines. The stream is closed only when loading
                // succeeds.
                properties.load(inputStream);
                inputStream.close();
            }
            catch (IOException e) {
                logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
            }
        }

        // The assignment inside each condition below reuses prop, so each block sees only its own
        // key's value, or skips when that key is absent.
        String prop = null;
        if ((prop = properties.getProperty("server.so.linger")) != null) {
            soLinger = Integer.parseInt(prop);
            logger.info("Load from config file , [server.so.linger]:{}", soLinger);
        }
        if ((prop = properties.getProperty("server.backlog")) != null) {
            backlog = Integer.parseInt(prop);
            logger.info("Load from config file , [server.backlog]:{}", backlog);
        }
        if ((prop = properties.getProperty("server.receive.buffer.size")) != null) {
            receiveBufferSize = Integer.parseInt(prop);
            logger.info("Load from config file , [server.receive.buffer.size]:{}",
                    receiveBufferSize);
        }
        if ((prop = properties.getProperty("server.send.buffer.size")) != null) {
            sendBufferSize = Integer.parseInt(prop);
            logger.info("Load from config file , [server.send.buffer.size]:{}", sendBufferSize);
        }
        if ((prop = properties.getProperty("server.enable.logging.filter")) != null) {
            // Only the exact lowercase string "true" turns the flag on. "TRUE", "yes" or "1" all
            // set it to false. The same rule applies to tcpNoDelay and reuseAddress below.
            if ("true".equals(prop)) {
                enableLoggingFilter = true;
            }
            else {
                enableLoggingFilter = false;
            }
            logger.info("Load from config file , [server.enable.logging.filter]:{}",
                    enableLoggingFilter);
        }
        if ((prop = properties.getProperty("server.tcp.no.delay")) != null) {
            if ("true".equals(prop)) {
                tcpNoDelay = true;
            }
            else {
                tcpNoDelay = false;
            }
            logger.info("Load from config file , [server.tcp.no.delay]:{}", tcpNoDelay);
        }
        if ((prop = properties.getProperty("server.reuse.address")) != null) {
            if ("true".equals(prop)) {
                reuseAddress = true;
            }
            else {
                reuseAddress = false;
            }
            logger.info("Load from config file , [server.reuse.address]:{}", reuseAddress);
        }
        if ((prop = properties.getProperty("server.process.thread.count")) != null) {
            processThreadCount = Integer.parseInt(prop);
            logger.info("Load from config file , [server.process.thread.count]:{}",
                    processThreadCount);
        }
        if ((prop = properties.getProperty("server.redis.server")) != null) {
            redisServer = prop;
            logger.info("Load from config file , [server.redis.server]:{}", redisServer);
        }
        if ((prop = properties.getProperty("server.ip.local")) != null) {
            localIP = prop;
            logger.info("Load from config file , [server.ip.local]:{}", localIP);
        }
        if ((prop = properties.getProperty("server.ip.foreign")) != null) {
            foreignIP = prop;
            logger.info("Load from config file , [server.ip.foreign]:{}", foreignIP);
        }
        // The only loaded value that is not written to the log.
        if ((prop = properties.getProperty("server.peer.password")) != null) {
            peerPassword = prop;
        }
        if ((prop = properties.getProperty("server.entry.server.port")) != null) {
            entryServerPort = Integer.parseInt(prop);
            logger.info("Load from config file , [server.entry.server.port]:{}", entryServerPort);
        }
        // The key must be spelled "shapshot" exactly as written here, or the default of 0 stays in
        // place.
        if ((prop = properties.getProperty("server.user.shapshot.expired.seconds")) != null) {
            serverUserShapshotExpiredSeconds = Integer.parseInt(prop);
            logger.info("Load from config file , [server.user.shapshot.expired.seconds]:{}", serverUserShapshotExpiredSeconds);
        }
    } 

    public int getServerUserShapshotExpiredSeconds() {
		return serverUserShapshotExpiredSeconds;
	}

	public int getEntryServerPort() {
        return entryServerPort;
    }

    public String getRedisServer() {
		return redisServer;
	}

	public int getProcessThreadCount() {
        return processThreadCount;
    }

    public int getSoLinger() {
        return soLinger;
    }

    public int getBacklog() {
        return backlog;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public boolean isEnableLoggingFilter() {
        return enableLoggingFilter;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public boolean isReuseAddress() {
        return reuseAddress;
    }

    public String getLocalIP() {
		return localIP;
	}

	public String getForeignIP() {
		return foreignIP;
	}

	public String getPeerPassword() {
		return peerPassword;
	}

	/**
	 * Returns the instance created during class initialization. No locking is needed because the
	 * JVM finishes class initialization before any caller can reach this method.
	 */
	public static WPCFPConfig getInstance() {
        return instance;
    }
}
