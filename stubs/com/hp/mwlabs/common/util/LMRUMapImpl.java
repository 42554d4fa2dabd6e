/*
 * Stand-in for the platform's LRU map, which is not in this project. A thread-safe map whose
 * entries are linked from the least to the most recently used: get and put make an entry the most
 * recently used, and a step from an entry to its neighbour is one lookup, not a scan.
 */
package com.hp.mwlabs.common.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LMRUMapImpl extends AbstractMap implements LMRUMap {

    /** Key to node. */
    private final Map m_nodes = new HashMap();

    private Node m_lru, m_mru;

    private static class Node implements LMRUMap.Entry {
        private final Object m_key;
        private Object m_value;
        private Node m_less, m_more; // the less and the more recently used neighbours

        Node(Object key, Object value) {
            m_key = key;
            m_value = value;
        }

        public Object getKey() {
            return m_key;
        }

        public Object getValue() {
            return m_value;
        }
    }

    private void unlink(Node node) {
        if (node.m_less == null) {
            m_lru = node.m_more;
        } else {
            node.m_less.m_more = node.m_more;
        }
        if (node.m_more == null) {
            m_mru = node.m_less;
        } else {
            node.m_more.m_less = node.m_less;
        }
        node.m_less = node.m_more = null;
    }

    /** Links the node in as the most recently used. */
    private void linkMru(Node node) {
        node.m_less = m_mru;
        if (m_mru == null) {
            m_lru = node;
        } else {
            m_mru.m_more = node;
        }
        m_mru = node;
    }

    public synchronized Object get(Object key) {
        Node node = (Node) m_nodes.get(key);
        if (node == null) {
            return null;
        }
        unlink(node);
        linkMru(node);
        return node.m_value;
    }

    public synchronized Object put(Object key, Object value) {
        Node node = (Node) m_nodes.get(key);
        Object old = null;
        if (node == null) {
            node = new Node(key, value);
            m_nodes.put(key, node);
        } else {
            old = node.m_value;
            node.m_value = value;
            unlink(node);
        }
        linkMru(node);
        return old;
    }

    public synchronized Object remove(Object key) {
        Node node = (Node) m_nodes.remove(key);
        if (node == null) {
            return null;
        }
        unlink(node);
        return node.m_value;
    }

    public synchronized boolean containsKey(Object key) {
        return m_nodes.containsKey(key);
    }

    public synchronized int size() {
        return m_nodes.size();
    }

    public synchronized void clear() {
        m_nodes.clear();
        m_lru = m_mru = null;
    }

    /** A copy, from the least to the most recently used. */
    public synchronized Set entrySet() {
        LinkedHashMap copy = new LinkedHashMap();
        for (Node node = m_lru; node != null; node = node.m_more) {
            copy.put(node.m_key, node.m_value);
        }
        return copy.entrySet();
    }

    public synchronized LMRUMap.Entry getLruEntry() {
        return m_lru;
    }

    /** The next more recently used entry; null after the last, or when the entry has left the map. */
    public synchronized LMRUMap.Entry getNextLruEntry(LMRUMap.Entry entry) {
        Node node = (Node) m_nodes.get(entry.getKey());
        return node == null ? null : node.m_more;
    }

    public synchronized LMRUMap.Entry getMruEntry() {
        return m_mru;
    }

    /** The next less recently used entry; null after the last, or when the entry has left the map. */
    public synchronized LMRUMap.Entry getNextMruEntry(LMRUMap.Entry entry) {
        Node node = (Node) m_nodes.get(entry.getKey());
        return node == null ? null : node.m_less;
    }

    public synchronized LMRUMap.Entry removeLruEntry() {
        Node lru = m_lru;
        if (lru != null) {
            remove(lru.m_key);
        }
        return lru;
    }
}
