/*
 * Stand-in for the service framework's service states (com.hp.mw.csf), which are not in this
 * project.
 */
package com.hp.mw.csf;

public interface States {
    String STATE_INITIALIZED = "initialized";
    String STATE_RUNNING = "running";
    String STATE_STOPPED = "stopped";
}
