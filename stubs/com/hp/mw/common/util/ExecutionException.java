/*
 * Stand-in for the platform's ExecutionException (com.hp.mw.common.util), which is not in this
 * project.
 */
package com.hp.mw.common.util;

public class ExecutionException extends Exception {

    public ExecutionException(String message) {
        super(message);
    }
}
