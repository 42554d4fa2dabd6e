/*
 * Stand-in for the service framework's StateBroadcaster (com.hp.mw.csf), which is not in this
 * project: tells its listeners when a service's state changes.
 */
package com.hp.mw.csf;

public interface StateBroadcaster {
    void addStateListener(StateListener listener);
}
