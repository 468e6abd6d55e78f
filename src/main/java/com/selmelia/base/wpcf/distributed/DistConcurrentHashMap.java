/*
 * Keeps a local ConcurrentHashMap and mirrors key changes into a shared registry through its
 * factory, so the registry records which server holds each key. The factory must set both the name
 * and itself before any put or remove is called.
 */
package com.selmelia.base.wpcf.distributed;

import java.util.concurrent.ConcurrentHashMap;

public class DistConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 5844217328073718634L;
    private DistConcurrentHashMapFactory factory;
    private String distMapName;

    public void setDistMapName(String distMapName) {
        this.distMapName = distMapName;
    }

    public void setFactory(DistConcurrentHashMapFactory factory) {
        this.factory = factory;
    }

    protected DistConcurrentHashMap() {
    }

    @Override
    public V put(K key, V value) {
        // Registers the key even when it is already present. A null key fails here, before the
        // local map is touched.
        factory.hsetMapKey(distMapName, key.toString());
        return super.put(key, value);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        V v = super.putIfAbsent(key, value);
        if (v == null) {
            factory.hsetMapKey(distMapName, key.toString());
        }
        return v;
    }


    @Override
    public V remove(Object key) {
        V v = super.remove(key);
        // When the key is missing locally, removal is handed to the server recorded for the key.
        // When it is present, only the registry entry is cleared.
        if (v == null) {
            factory.localRemoveMapKey(distMapName, key.toString());
        } else {
            factory.simpleRemoveMapKey(distMapName, key.toString());
        }
        return v;
    }

}
