/*
 * Relays session idle-expiry, invalidation, passivation and activation callbacks to the
 * connection's owner, but only when that owner itself implements SessionEventListener; otherwise
 * each callback does nothing. The constructor hands manager, owner and profile to the base class,
 * then caches the cast owner once, so each callback needs just a null check.
 */
package com.hp.mwlabs.as.session;

import com.hp.mw.as.session.SessionEvent;
import com.hp.mw.as.session.SessionEventListener;
import com.hp.mw.as.session.SessionOwner;
import com.hp.mw.as.session.config.ClientProfile;

/**
 * Connection that forwards session events to its owner when the owner is a
 * {@link SessionEventListener}.
 */
class SessionManagerConnectionImpl extends AbstractSessionManagerConnection implements SessionEventListener {
    /**
     * Stays null when the owner does not listen; it is set only in the constructor, so the choice
     * is fixed for the connection's lifetime.
     */
    private SessionEventListener m_listener = null;

    public SessionManagerConnectionImpl(final SessionManagerImpl manager,
                                        final SessionOwner owner,
                                        final ClientProfile profile) {
        super(manager, owner, profile);
        // instanceof is false for a null owner, so a null owner also leaves m_listener null here.
        if (owner instanceof SessionEventListener) {
            m_listener = (SessionEventListener) owner;
        }
    }

    /**
     * @see com.hp.mw.as.session.SessionEventListener#sessionIdleExpired
     */
    public void sessionIdleExpired(SessionEvent se) {
        // With no listener the event is dropped silently and no exception is raised.
        if (m_listener != null) {
            m_listener.sessionIdleExpired(se);
        }
    }

    /**
     * @see com.hp.mw.as.session.SessionEventListener#sessionInvalidated
     */
    public void sessionInvalidated(SessionEvent se) {
        if (m_listener != null) {
            m_listener.sessionInvalidated(se);
        }
    }

    /**
     * @see com.hp.mw.as.session.SessionEventListener#sessionPassivated
     */
    public void sessionPassivated(SessionEvent se) {
        if (m_listener != null) {
            m_listener.sessionPassivated(se);
        }
    }

    /**
     * @see com.hp.mw.as.session.SessionEventListener#sessionActivated
     */
    public void sessionActivated(SessionEvent se) {
        if (m_listener != null) {
            m_listener.sessionActivated(se);
        }
    }
}
