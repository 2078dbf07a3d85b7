/*
 * Stand-in for the security filter library's LRUCacheMap (com.adventnet.iam.security), which no
 * registry serves. Written from its callers: an in-memory cache, safe across threads, of at most
 * maxSize entries; an entry not read or written for idleTime is gone, and when the cache is full
 * the evictionBatchSize least recently used entries go at once.
 */
package com.adventnet.iam.security;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LRUCacheMap<K, V> {

    private static final class Entry<V> {
        private final V value;
        private long lastAccess;

        private Entry(V value, long lastAccess) {
            this.value = value;
            this.lastAccess = lastAccess;
        }
    }

    private final int maxSize;
    private final int evictionBatchSize;
    private final long idleMillis;
    private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<>(16, 0.75f, true);

    public LRUCacheMap(int maxSize, int evictionBatchSize, long idleTime, TimeUnit unit) {
        this.maxSize = maxSize;
        this.evictionBatchSize = Math.max(1, evictionBatchSize);
        this.idleMillis = unit.toMillis(idleTime);
    }

    private Entry<V> live(Object key, long now) {
        Entry<V> entry = entries.get(key);
        if (entry != null && now - entry.lastAccess > idleMillis) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    public synchronized V get(Object key) {
        long now = System.currentTimeMillis();
        Entry<V> entry = live(key, now);
        if (entry == null) {
            return null;
        }
        entry.lastAccess = now;
        return entry.value;
    }

    public synchronized boolean containsKey(Object key) {
        return live(key, System.currentTimeMillis()) != null;
    }

    public synchronized V put(K key, V value) {
        long now = System.currentTimeMillis();
        Entry<V> old = live(key, now);
        if (old == null && entries.size() >= maxSize) {
            evict(now);
        }
        entries.put(key, new Entry<>(value, now));
        return old == null ? null : old.value;
    }

    public synchronized V remove(Object key) {
        Entry<V> old = entries.remove(key);
        return old == null || System.currentTimeMillis() - old.lastAccess > idleMillis ? null : old.value;
    }

    public synchronized int size() {
        long now = System.currentTimeMillis();
        entries.values().removeIf(entry -> now - entry.lastAccess > idleMillis);
        return entries.size();
    }

    /**
     * Drops the idle entries, and the least recently used ones until a batch has gone.
     */
    private void evict(long now) {
        int removed = 0;
        for (Iterator<Map.Entry<K, Entry<V>>> it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry<K, Entry<V>> entry = it.next();
            if (removed < evictionBatchSize || now - entry.getValue().lastAccess > idleMillis) {
                it.remove();
                removed++;
            }
        }
    }
}
