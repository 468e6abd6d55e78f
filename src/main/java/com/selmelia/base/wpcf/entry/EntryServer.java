/*
 * Starts the entry server: a MINA acceptor on the given port whose sessions pass through a thread
 * pool, optional logging and the protocol codec to EntryServerSessionHandler, which is backed by a
 * DistributedDispatcher. Only after a successful bind does it ask the dispatcher to find the real
 * server address and start a thread that calls setMasterServer every five seconds for as long as
 * the process runs.
 */
package com.selmelia.base.wpcf.entry;

import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.filter.ProtocolFilter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryServer {

    static {
        // Applies to every IoBuffer allocated in the JVM, so it runs once when the class loads,
        // before any acceptor exists.
        IoBuffer.setUseDirectBuffer(false);
    }
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private WPCFPConfig config;

    private DistributedDispatcher dispatcher;

	public void init(int port) {

		// IO线程数量：处理器数加一
		NioSocketAcceptor acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);

		// 读入配置文件参数
		config = WPCFPConfig.getInstance();

		// Up to 100 worker threads, and the ordered pool keeps each session's events in order.
		// Filters added after this one, the codec included, run on these threads.
		ExecutorService eservice = new OrderedThreadPoolExecutor(100);
		acceptor.getFilterChain().addLast("exector", new ExecutorFilter(eservice));
         
		if (config.isEnableLoggingFilter()) {
			acceptor.getFilterChain().addLast("logger", new LoggingFilter());
		}

		acceptor.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));
        
        dispatcher = new DistributedDispatcher(port,null);
        dispatcher.initRedis(false);
        
		acceptor.setHandler(new EntryServerSessionHandler(dispatcher));

		int receiveBufferSize = config.getReceiveBufferSize();
		// Zero or negative leaves the system default buffer size.
		if (receiveBufferSize > 0) {
			acceptor.getSessionConfig().setReceiveBufferSize(receiveBufferSize);
		}
		int sendBufferSize = config.getSendBufferSize();
		if (sendBufferSize > 0) {
			acceptor.getSessionConfig().setSendBufferSize(sendBufferSize);
		}
		acceptor.getSessionConfig().setTcpNoDelay(config.isTcpNoDelay());

        acceptor.setReuseAddress(config.isReuseAddress());
		acceptor.setBacklog(config.getBacklog());

		try {
			// A bind failure is logged and init stops without starting the dispatcher and helper
			// thread.
			acceptor.bind(new InetSocketAddress(port));
			logger.info("EntryServer -> Listening on port " + port);
			System.out.println("EntryServer -> Listening on port " + port);
		} catch (IOException e) {
			logger.error("EntryServer bind failed!!!", e);
			System.out.println("EntryServer bind failed!!! Please restart : " + e.getMessage());
			acceptor.dispose();
			eservice.shutdown();
			return;
		}
        
		dispatcher.findRealServerAddr();
		
        new HelpThread().start();

	}
	
	public static void main(String[] args) {
        final EntryServer entryServer = new EntryServer();
        entryServer.init(WPCFPConfig.getInstance().getEntryServerPort());
    }

    class HelpThread extends Thread {
        @Override
        public void run() {
            // Catching Throwable keeps the loop alive after any error, including an interrupt
            // during sleep.
            while (true) {
                try {
                    Thread.sleep(5000);
                    dispatcher.setMasterServer();
                } catch (Throwable e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }
}
