/*
 * Stand-in for the platform's object pool exception (com.hp.mwlabs.common.util.objectpool), which
 * is not in this project.
 */
package com.hp.mwlabs.common.util.objectpool;

public class ObjectPoolException extends Exception {

    public ObjectPoolException(String message) {
        super(message);
    }
}
