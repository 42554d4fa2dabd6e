/*
 * Stand-in for the platform's Executable (com.hp.mw.common.util), which is not in this project: a
 * piece of work that an Executor runs.
 */
package com.hp.mw.common.util;

public interface Executable {
    void execute(ExecutionContext context) throws ExecutionException;
}
