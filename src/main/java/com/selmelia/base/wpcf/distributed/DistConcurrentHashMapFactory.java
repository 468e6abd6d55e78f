/*
 * Creates and caches one DistConcurrentHashMap per name, and does the registry work those maps
 * hand back to it through the dispatcher. That work is recording keys under a per-map hash,
 * clearing them, and messaging the server recorded for a key so it drops that key. Each new map
 * name is also added to a shared list, so the set of maps is recorded outside this process.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.message.RemoveDistMapKeyMessage;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistConcurrentHashMapFactory {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private static final String WPCF_DIST_MAP_NAME_LIST = "distMapList";
    private static final String WPCF_DIST_MAP_NAME_PREFIX = "distMap-";

    /**
     * Cache of created maps. It is written only under the write lock, so each name gets exactly
     * one instance.
     */
    private ConcurrentHashMap<String, DistConcurrentHashMap<String, Object>> distMaps = new ConcurrentHashMap<>();
    private final DistributedDispatcher dispatcher;
    private ReadWriteLock lock = new ReentrantReadWriteLock();
    
    public DistConcurrentHashMapFactory(DistributedDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public DistConcurrentHashMap<String, Object> getDistMap(String mapName) {
    	lock.readLock().lock();
        DistConcurrentHashMap<String, Object> distMap = distMaps.get(mapName);
        if (distMap == null) {
            try {
            	lock.readLock().unlock();
                lock.writeLock().lock();
                try {
                    // another thread may have created the map while the write lock was awaited
                    distMap = distMaps.get(mapName);
                    if (distMap == null) {
                    	distMap = new DistConcurrentHashMap<String, Object>();
                    	distMaps.put(mapName, distMap);
                    	distMap.setFactory(this);
                    	distMap.setDistMapName(mapName);
                    	// The list entry stores the prefixed hash name, which is the same name
                    	// that hsetMapKey and the remove methods use for this map's keys.
                    	dispatcher.hsetWithWpcfServerName(WPCF_DIST_MAP_NAME_LIST, WPCF_DIST_MAP_NAME_PREFIX + mapName);
                    }
                }finally {
                	// Takes the read lock before releasing the write lock. This downgrade keeps
                	// other writers out and leaves the read lock held, so the catch or the final
                	// unlock can release it.
                	lock.readLock().lock();
                	lock.writeLock().unlock();
    			}
            } catch (Throwable e) {
                lock.readLock().unlock();
                throw e;
            }
        }
        lock.readLock().unlock();
        return distMap;
    }

    public void hsetMapKey(String mapName, String key) {
        dispatcher.hsetWithWpcfServerName(DistConcurrentHashMapFactory.WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
    }

    public void localRemoveMapKey(String mapName, String key) {
    	RemoveDistMapKeyMessage message = new RemoveDistMapKeyMessage();
    	message.setMapName(mapName);
    	message.setKey(key);
    	message.setSequence(UUIDGenerator.generateBytes());
    	message.setWpcfVersion((byte)0x14);
    	// The message carries the map name and key under a freshly generated sequence, and is
    	// addressed to whichever server registered the key.
    	String severName = dispatcher.hget(DistConcurrentHashMapFactory.WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
    	dispatcher.sendMessageToServer(message, severName);
    }

    public void remoteRemoveMapKey(String mapName, String key) {
    	dispatcher.hremove(DistConcurrentHashMapFactory.WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
    	// getDistMap creates the map if this process never had it. The remove that follows calls
    	// back into this factory: on a hit it clears the registry entry again, and on a miss it
    	// messages the server recorded for the key.
    	DistConcurrentHashMap<String, Object> distMap = getDistMap(mapName);
    	Object object =distMap.remove(key);
    	if(logger.isDebugEnabled()){
    		logger.debug("remoteRemoveMapKey:{},{},{}",mapName,key,object);
    	}
    }

    public void simpleRemoveMapKey(String mapName, String key) {
        dispatcher.hremove(DistConcurrentHashMapFactory.WPCF_DIST_MAP_NAME_PREFIX + mapName, key);
    }

}
