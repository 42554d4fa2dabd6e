/*
 * Stand-in for the platform's object pool type (com.hp.mwlabs.common.util.objectpool), which is
 * not in this project: the pool an ObjectPoolEvent comes from.
 */
package com.hp.mwlabs.common.util.objectpool;

public interface ObjectPool {
}
