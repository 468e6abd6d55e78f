/*
 * Pools DistributedClient connections to one server, using the Jedis Pool base over a commons-pool
 * GenericObjectPool. The inner factory decides how clients are built, checked and torn down. Each
 * created client is already connected, and it counts as valid only while it reports being logged
 * in.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import redis.clients.util.Pool;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DistributedClientPool extends Pool<DistributedClient> {

    public DistributedClientPool(final CommServer server, final CommUser user, final DistributedDispatcher dispatcher) {
        // Uses a default GenericObjectPool.Config, so the limits and validation timing follow the
        // commons-pool defaults.
        this(new GenericObjectPool.Config(), server, user, dispatcher);
    }

    @Override
    public DistributedClient getResource() {
        DistributedClient client = super.getResource();
        return client;
    }

    public DistributedClientPool(final GenericObjectPool.Config poolConfig, final CommServer server,
            final CommUser user, final DistributedDispatcher dispatcher) {
        super(poolConfig, new DistributedClientFactory(server, user, dispatcher));
    }

    private static class DistributedClientFactory extends BasePoolableObjectFactory {

        private final CommServer commServer;
        private final DistributedDispatcher dispatcher;
        private final CommUser commUser;

        public DistributedClientFactory(final CommServer commServer,
                final CommUser commUser, final DistributedDispatcher dispatcher) {
            this.commServer = commServer;
            this.dispatcher = dispatcher;
            this.commUser = commUser;
        }

        @Override
        public Object makeObject() throws Exception {
            final DistributedClient client = new DistributedClient(commServer, commUser, dispatcher);
            // The login flag is set only by the listener callback, not by connect, so a freshly
            // made client may fail validation until that callback runs.
            client.connect();

            return client;
        }

        @Override
        public void destroyObject(final Object distributedClient) throws Exception {
            if (distributedClient instanceof DistributedClient) {
                final DistributedClient wpcfpClient = (DistributedClient) distributedClient;
                // Objects of any other type are ignored rather than closed.
                wpcfpClient.close();
            }
        }

        @Override
        public boolean validateObject(final Object distributedClient) {
            // Anything that is not a DistributedClient is reported invalid. Validation runs only
            // when the pool config enables testing.
            if (distributedClient instanceof DistributedClient) {
                final DistributedClient wpcfpClient = (DistributedClient) distributedClient;
                return wpcfpClient.isLogined();
            }
            return false;
        }
    }
}
