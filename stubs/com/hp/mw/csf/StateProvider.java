/*
 * Stand-in for the service framework's StateProvider (com.hp.mw.csf), which is not in this
 * project: a service's current state, one of States.
 */
package com.hp.mw.csf;

public interface StateProvider {
    Object getState();
}
