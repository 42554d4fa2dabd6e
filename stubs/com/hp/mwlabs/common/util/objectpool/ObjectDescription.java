/*
 * Stand-in for the platform's pooled object description (com.hp.mwlabs.common.util.objectpool),
 * which is not in this project: one entry of a pool.
 */
package com.hp.mwlabs.common.util.objectpool;

public interface ObjectDescription {
    String getName();
}
