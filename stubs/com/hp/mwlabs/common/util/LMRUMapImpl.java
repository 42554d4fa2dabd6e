/*
 * Stand-in for the platform's LRU map, which is not in this project. A thread-safe map over the
 * JDK's LinkedHashMap in access order: get and put make an entry the most recently used.
 */
package com.hp.mwlabs.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LMRUMapImpl extends AbstractMap implements LMRUMap {

    private final LinkedHashMap m_map = new LinkedHashMap(16, 0.75f, true);

    private static class EntryImpl implements LMRUMap.Entry {
        private final Object m_key;
        private final Object m_value;

        EntryImpl(Map.Entry entry) {
            m_key = entry.getKey();
            m_value = entry.getValue();
        }

        public Object getKey() {
            return m_key;
        }

        public Object getValue() {
            return m_value;
        }
    }

    public synchronized Object get(Object key) {
        return m_map.get(key);
    }

    public synchronized Object put(Object key, Object value) {
        return m_map.put(key, value);
    }

    public synchronized Object remove(Object key) {
        return m_map.remove(key);
    }

    public synchronized boolean containsKey(Object key) {
        return m_map.containsKey(key);
    }

    public synchronized int size() {
        return m_map.size();
    }

    public synchronized void clear() {
        m_map.clear();
    }

    public synchronized Set entrySet() {
        return new LinkedHashMap(m_map).entrySet();
    }

    /** The entries from least to most recently used. */
    private List entries() {
        return new ArrayList(m_map.entrySet());
    }

    private LMRUMap.Entry neighbour(LMRUMap.Entry entry, int step) {
        List entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            if (((Map.Entry) entries.get(i)).getKey().equals(entry.getKey())) {
                int next = i + step;
                return next >= 0 && next < entries.size() ? new EntryImpl((Map.Entry) entries.get(next)) : null;
            }
        }
        return null;
    }

    public synchronized LMRUMap.Entry getLruEntry() {
        return m_map.isEmpty() ? null : new EntryImpl((Map.Entry) m_map.entrySet().iterator().next());
    }

    public synchronized LMRUMap.Entry getNextLruEntry(LMRUMap.Entry entry) {
        return neighbour(entry, 1);
    }

    public synchronized LMRUMap.Entry getMruEntry() {
        List entries = entries();
        return entries.isEmpty() ? null : new EntryImpl((Map.Entry) entries.get(entries.size() - 1));
    }

    public synchronized LMRUMap.Entry getNextMruEntry(LMRUMap.Entry entry) {
        return neighbour(entry, -1);
    }

    public synchronized LMRUMap.Entry removeLruEntry() {
        LMRUMap.Entry lru = getLruEntry();
        if (lru != null) {
            m_map.remove(lru.getKey());
        }
        return lru;
    }
}
