/*
 * Eager singleton that answers queries about distributed users through its own dispatcher, which
 * is built and Redis-initialised once when the class loads.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.config.WPCFPConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedUtil {

    private static DistributedUtil instance = new DistributedUtil();

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private WPCFPConfig config = WPCFPConfig.getInstance();
    private DistributedDispatcher dispatcher;

    public static DistributedUtil getInstance() {
        return instance;
    }

    private DistributedUtil() {
        dispatcher = new DistributedDispatcher(0, null);
        dispatcher.initRedis(false);
    }

    public int getDistUserCount() {
        return dispatcher.getDistUserCount();
    }

    public boolean isUserOnline(String userName) {
        // With distribution disabled there is no lookup and every user reports as offline.
        if (dispatcher.isDistributedEnabled()) {
            return dispatcher.isUserOnline(userName, null);
        }

        return false;
    }

    public static void main(String[] args) {
        // Prints the distributed user count, then whether one sample user name is online.
        System.out.println(getInstance().getDistUserCount());
        System.out.println(getInstance().isUserOnline("DistClient1"));
    }
}
