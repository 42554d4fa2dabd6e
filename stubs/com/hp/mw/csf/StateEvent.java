/*
 * Stand-in for the service framework's StateEvent (com.hp.mw.csf), which is not in this project.
 */
package com.hp.mw.csf;

public class StateEvent extends java.util.EventObject {

    private final Object m_newState;

    public StateEvent(Object source, Object newState) {
        super(source);
        m_newState = newState;
    }

    public Object getNewState() {
        return m_newState;
    }
}
