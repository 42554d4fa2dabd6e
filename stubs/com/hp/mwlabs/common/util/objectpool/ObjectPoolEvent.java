/*
 * Stand-in for the platform's object pool event (com.hp.mwlabs.common.util.objectpool), which is
 * not in this project: type 300 when an entry joins the pool, 700 when it leaves.
 */
package com.hp.mwlabs.common.util.objectpool;

public class ObjectPoolEvent {

    public static final int ENTRY_ADDED = 300;

    public static final int ENTRY_REMOVED = 700;

    private final ObjectPool m_pool;

    private final int m_type;

    private final ObjectDescription m_entry;

    public ObjectPoolEvent(ObjectPool pool, int type, ObjectDescription entry) {
        m_pool = pool;
        m_type = type;
        m_entry = entry;
    }

    public ObjectPool getPool() {
        return m_pool;
    }

    public int getType() {
        return m_type;
    }

    public ObjectDescription getEntry() {
        return m_entry;
    }
}
