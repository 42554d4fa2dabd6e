/*
 * Stand-in for the platform's object pool listener (com.hp.mwlabs.common.util.objectpool), which
 * is not in this project: told when an entry joins or leaves a pool.
 */
package com.hp.mwlabs.common.util.objectpool;

public interface ObjectPoolListener {
    void handleObjectPoolEvent(ObjectPoolEvent event);
}
