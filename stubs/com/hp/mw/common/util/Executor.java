/*
 * Stand-in for the platform's Executor (com.hp.mw.common.util), which is not in this project:
 * runs an Executable with its context, on a thread of its own choosing.
 */
package com.hp.mw.common.util;

public interface Executor {
    void execute(Executable executable, ExecutionContext context) throws ExecutionException;
}
