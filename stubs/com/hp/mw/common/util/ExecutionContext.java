/*
 * Stand-in for the platform's ExecutionContext (com.hp.mw.common.util), which is not in this
 * project: what an Executable is run with.
 */
package com.hp.mw.common.util;

public interface ExecutionContext {
}
