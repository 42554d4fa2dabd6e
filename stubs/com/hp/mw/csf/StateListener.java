/*
 * Stand-in for the service framework's StateListener (com.hp.mw.csf), which is not in this
 * project.
 */
package com.hp.mw.csf;

public interface StateListener {
    void stateChanged(StateEvent event);
}
